package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao

/**
 * Access to ExternalSubtitleEntity. Its readers and writers (the player's subtitle cache) are not
 * in the tree yet, so it declares no queries of its own.
 */
@Dao
interface ExternalSubtitleDao
