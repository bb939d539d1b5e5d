package com.example.umuttv.history

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class HistoryActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, HistoryActivity::class.java)
    }
}
