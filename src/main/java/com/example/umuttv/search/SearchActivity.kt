package com.example.umuttv.search

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class SearchActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SearchActivity::class.java)
    }
}
