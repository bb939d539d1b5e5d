/*
 * Gives callers one suspend call that records playback progress for a video without touching Room
 * directly. save builds a WatchHistoryEntity stamped with the current wall-clock time in
 * milliseconds. It then hands the entity to the DAO's upsert on the IO dispatcher, so callers on
 * the main thread do not block.
 */
package com.example.umuttv.data.local

import android.content.Context
import com.example.umuttv.data.local.dao.WatchHistoryDao
import com.example.umuttv.data.local.entity.WatchHistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 简化的"保存进度"API。
 */
object WatchHistoryStore {

    /**
     * Goes through the shared singleton, so calling this on every save does not reopen the
     * database.
     */
    private fun dao(context: Context): WatchHistoryDao =
        AppDatabase.getInstance(context).watchHistoryDao()

    /** 写进度，内部切到 IO 线程执行。 */
    suspend fun save(
        context:     Context,
        videoId:     Long,
        sonId:       Long,
        title:       String,
        cover:       String,
        progressSec: Long = 0L,
    ): Unit = withContext(Dispatchers.IO) {
        dao(context).upsert(
            WatchHistoryEntity(
                videoId     = videoId,
                sonId       = sonId,
                videoTitle  = title,
                coverUrl    = cover,
                progressSec = progressSec,
                updatedAt   = System.currentTimeMillis(),
            ),
        )
    }

}
