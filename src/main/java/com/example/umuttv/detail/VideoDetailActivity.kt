package com.example.umuttv.detail

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class VideoDetailActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context, id: Long, title: String): Intent = Intent(context, VideoDetailActivity::class.java).putExtra("id", id).putExtra("title", title)
    }
}
