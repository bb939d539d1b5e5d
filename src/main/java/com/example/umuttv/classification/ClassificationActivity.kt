package com.example.umuttv.classification

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ClassificationActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ClassificationActivity::class.java)
    }
}
