package com.example.umuttv.player

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class PlayerActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context, videoId: Long, sonId: Long, title: String, cover: String): Intent = Intent(context, PlayerActivity::class.java).putExtra("videoId", videoId)
    }
}
