package com.example.umuttv.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.umuttv.data.local.entity.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WatchHistoryEntity)

    /** Newest first; emits again on every change to the table. */
    @Query("SELECT * FROM watch_history ORDER BY updated_at DESC")
    fun observeRecent(): Flow<List<WatchHistoryEntity>>

    @Query("DELETE FROM watch_history WHERE video_id = :videoId AND son_id = :sonId")
    suspend fun delete(videoId: Long, sonId: Long)

    @Query("DELETE FROM watch_history")
    suspend fun clearAll()
}
