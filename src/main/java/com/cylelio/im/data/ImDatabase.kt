/*
 * Keeps one process-wide Room database for the conversation and message tables, reached through
 * ImDao.
 */
package com.cylelio.im.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [ConversationEntity::class, MessageEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class ImDatabase : RoomDatabase() {

    abstract fun imDao(): ImDao

    companion object {
        /**
         * Volatile so that the first check, made without the lock, sees an instance published by
         * another thread.
         */
        @Volatile private var instance: ImDatabase? = null

        fun get(context: Context): ImDatabase =
            instance ?: synchronized(this) {
                // Rechecked under the lock so that racing callers build only one database; a
                // version change with no migration drops all stored data.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    ImDatabase::class.java,
                    "cylelio-im.db",
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
