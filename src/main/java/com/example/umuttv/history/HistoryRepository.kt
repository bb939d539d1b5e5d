/*
 * Wraps the watch-history DAO. Each list its flow emits is remapped whole into UmutCardItem cards,
 * and single-row and full deletions pass straight through to the DAO.
 */
package com.example.umuttv.history

import android.content.Context
import com.example.umuttv.common.UiText
import com.example.umuttv.data.local.AppDatabase
import com.example.umuttv.data.local.entity.WatchHistoryEntity
import com.example.umuttv.home.UmutCardItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HistoryRepository(context: Context) {

    private val dao = AppDatabase.getInstance(context).watchHistoryDao()

    fun observeHistory(): Flow<List<UmutCardItem>> {
        return dao.observeRecent().map { items ->
            items.map { it.toCard() }
        }
    }

    suspend fun delete(videoId: Long, sonId: Long) {
        dao.delete(videoId, sonId)
    }

    suspend fun clearAll() {
        dao.clearAll()
    }

    /**
     * Both id and parentVideoId take videoId. The subtitle shows whole watched minutes by integer
     * division, so progressSec 150 gives 2 and 59 gives 0, while 0 or less falls back to a
     * continue-watching label.
     */
    private fun WatchHistoryEntity.toCard(): UmutCardItem {
        return UmutCardItem(
            id = videoId,
            title = videoTitle,
            subtitle = if (progressSec > 0) {
                UiText.t("已观看 ${progressSec / 60} 分钟", "${progressSec / 60} مىنۇت كۆرۈلدى")
            } else {
                UiText.t("继续观看", "داۋاملىق كۆرۈش")
            },
            imageUrl = coverUrl,
            parentVideoId = videoId,
            sonId = sonId,
        )
    }
}
