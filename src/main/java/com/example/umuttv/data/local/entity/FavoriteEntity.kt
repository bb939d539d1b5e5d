package com.example.umuttv.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Matches the favorite_video table that MIGRATION_1_2 creates, column for column.
 */
@Entity(tableName = "favorite_video")
data class FavoriteEntity(
    @PrimaryKey @ColumnInfo(name = "video_id") val videoId: Long,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "subtitle") val subtitle: String,
    @ColumnInfo(name = "cover") val cover: String,
    @ColumnInfo(name = "created_at") val createdAt: Long,
)
