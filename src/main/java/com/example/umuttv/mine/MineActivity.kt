package com.example.umuttv.mine

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class MineActivity : AppCompatActivity() {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, MineActivity::class.java)
    }
}
