package com.example.umuttv.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One row per video and episode, so saving the same pair again replaces its progress.
 */
@Entity(tableName = "watch_history", primaryKeys = ["video_id", "son_id"])
data class WatchHistoryEntity(
    @ColumnInfo(name = "video_id") val videoId: Long,
    @ColumnInfo(name = "son_id") val sonId: Long,
    @ColumnInfo(name = "title") val videoTitle: String,
    @ColumnInfo(name = "cover") val coverUrl: String,
    @ColumnInfo(name = "progress_sec") val progressSec: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
)
