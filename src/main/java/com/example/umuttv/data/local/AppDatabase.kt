/*
 * Builds and holds the app's single Room database, which stores watch-history and favorite
 * entities at schema version 2 and hands out their DAOs. getInstance creates it lazily from the
 * application context and registers the version 1 to 2 migration, so existing version-1 files are
 * upgraded rather than failing to open.
 */
package com.example.umuttv.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.umuttv.data.local.dao.FavoriteDao
import com.example.umuttv.data.local.dao.WatchHistoryDao
import com.example.umuttv.data.local.entity.FavoriteEntity
import com.example.umuttv.data.local.entity.WatchHistoryEntity

/**
 * Room 数据库入口。
 *
 * 单例 — 全应用共享一个实例，按需打开。
 */
@Database(
    entities = [
        WatchHistoryEntity::class,
        FavoriteEntity::class,
    ],
    version      = 2,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Volatile so that a database built under the lock in getInstance is seen by threads that
         * read this field without locking.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * v1 → v2 增量迁移:新建 favorite_video 表（收藏夹）。
         * 与旧 watch_history 表完全独立，已有用户历史不受影响。
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Column names, types, NOT NULL flags and the primary key must equal what Room
                // derives from FavoriteEntity, because Room checks the schema after migrating and
                // throws if they differ.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `favorite_video` (
                        `video_id` INTEGER NOT NULL,
                        `title` TEXT NOT NULL,
                        `subtitle` TEXT NOT NULL,
                        `cover` TEXT NOT NULL,
                        `created_at` INTEGER NOT NULL,
                        PRIMARY KEY(`video_id`)
                    )
                    """.trimIndent(),
                )
            }
        }

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from each building a database. No destructive fallback is set, so a
         * version bump without a matching migration makes opening throw.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "umuttv.db",
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
