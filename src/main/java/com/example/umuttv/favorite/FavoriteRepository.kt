/*
 * Keeps a list of favorite videos in the app database, exposing it as a stream of card items and
 * letting callers add, remove or clear entries. Every call goes through one DAO fetched from the
 * shared database instance when the repository is built.
 */
package com.example.umuttv.favorite

import android.content.Context
import com.example.umuttv.data.local.AppDatabase
import com.example.umuttv.data.local.entity.FavoriteEntity
import com.example.umuttv.detail.VideoDetailUi
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FavoriteRepository(context: Context) {

    private val dao = AppDatabase.getInstance(context).favoriteDao()

    fun observeFavorites(): Flow<List<UmutCardItem>> =
        dao.observeAll().map { entities ->
            entities.map { it.toCard() }
        }

    suspend fun isFavorite(videoId: Long): Boolean =
        dao.exists(videoId)

    /**
     * Returns the new state: an existing row is deleted and false comes back, otherwise a row
     * built from the detail, stamped with the current time, is written and true comes back.
     */
    suspend fun toggle(detail: VideoDetailUi): Boolean {
        val videoId = detail.videoId

        return if (dao.exists(videoId)) {
            dao.delete(videoId)
            false
        } else {
            dao.upsert(
                FavoriteEntity(
                    videoId = detail.videoId,
                    title = detail.title,
                    subtitle = detail.subtitle,
                    cover = detail.cover,
                    createdAt = System.currentTimeMillis()
                )
            )
            true
        }
    }

    suspend fun delete(videoId: Long) {
        dao.delete(videoId)
    }

    suspend fun clearAll() {
        dao.clearAll()
    }

    private fun FavoriteEntity.toCard(): UmutCardItem {
        return UmutCardItem(
            id = videoId,
            title = title,
            subtitle = subtitle,
            imageUrl = cover
        )
    }
}
