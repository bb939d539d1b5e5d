package com.example.umuttv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.umuttv.data.local.entity.FavoriteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: FavoriteEntity)

    /** Newest first; emits again on every change to the table. */
    @Query("SELECT * FROM favorite_video ORDER BY created_at DESC")
    fun observeAll(): Flow<List<FavoriteEntity>>

    @Query("SELECT EXISTS(SELECT 1 FROM favorite_video WHERE video_id = :videoId)")
    suspend fun exists(videoId: Long): Boolean

    @Query("DELETE FROM favorite_video WHERE video_id = :videoId")
    suspend fun delete(videoId: Long)

    @Query("DELETE FROM favorite_video")
    suspend fun clearAll()
}
