/*
 * Robolectric tests of LedDbHelper: LED text rows (the default row, update, insert and lookup),
 * art rows (insert, update, delete and order), and opening a version 3 database. setUp drops the
 * cached helper, so each test works on its own Application's database.
 */
package app.init

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import app.common.StringRes
import app.priderel.model.ArtData
import app.priderel.model.LedConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LedDbHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshLedDbHelper()

    @Test
    fun ledTextsStartWithTheDefaultRowAndKeepUpdatesAndInserts() {
        val db = LedDbHelper.obtain(context)
        // single() fails unless the fresh database holds exactly one row.
        val first = db.allLedText!!.single()
        assertEquals(context.getString(StringRes.default_led_text), first.text)
        assertEquals(17, first.resolution)
        assertEquals(Color.parseColor("#1CD2FF"), first.startColor)
        assertTrue(first.isLongGradient)

        first.updateText("你好")
        first.speed = 80
        first.isGradient = true
        first.isLongGradient = false
        db.updateLedText(first)
        val read = db.getLedText(first.id)!!
        assertEquals("你好", read.text)
        assertEquals(80, read.speed)
        assertTrue(read.isGradient)
        assertFalse(read.isLongGradient)

        // isLongGradient is never set here yet must read back true, so its default survives the
        // insert.
        val added = LedConfig().apply { text = "新"; singleRow = true; endColor = Color.RED }
        db.saveLedText(added)
        // saveLedText must give the object a new id other than -1.
        assertTrue(added.id != first.id && added.id != -1)
        val back = db.getLedText(added.id)!!
        assertTrue(back.singleRow && back.isLongGradient)
        assertEquals(Color.RED, back.endColor)
        assertEquals(2, db.allLedText!!.size)
        // An id past the newest row gives null.
        assertNull(db.getLedText(added.id + 1))
    }

    @Test
    fun artsAreInsertedUpdatedDeletedAndListedByNameDescending() {
        val db = LedDbHelper.obtain(context)
        // Inserted as b, c, a, so the descending name order differs from insertion order.
        val arts = listOf("b.png", "c.png", "a.png").map { name ->
            ArtData().apply { this.name = name; imagePath = "/art/$name" }.also { db.insertArt(it) }
        }
        assertEquals(listOf("c.png", "b.png", "a.png"), db.allArts.map { it.name })
        // A thumbnail that was never set reads back as an empty string.
        assertEquals("", db.allArts[0].thumbnailPath)

        arts[0].thumbnailPath = "/art/thumbnail-b.png"
        db.updateArt(arts[0])
        // arts[1] is c.png; after its removal, b must keep its id and its new thumbnail.
        db.deleteArt(arts[1])
        val left = db.allArts
        assertEquals(listOf("b.png", "a.png"), left.map { it.name })
        assertEquals("/art/thumbnail-b.png", left[0].thumbnailPath)
        assertEquals(arts[0].id, left[0].id)
    }

    @Test
    fun aVersion3DatabaseIsUpgradedWithItsRows() {
        // The fresh data folder may lack the databases folder, so it is made before the file is
        // opened directly.
        context.getDatabasePath("LEDScreen.db").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("LEDScreen.db"), null).apply {
            execSQL("CREATE TABLE led_text (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, resolution INTEGER," +
                " orientation INTEGER, speed INTEGER, font_color INTEGER, bg_color INTEGER, anti_alias INTEGER," +
                " shape INTEGER, flash INTEGER)")
            execSQL("CREATE TABLE arts (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, thumbnail TEXT, name TEXT)")
            execSQL("INSERT INTO led_text (text, resolution, speed) VALUES ('旧', 21, 30)")
            // version sets SQLite's user_version to 3, the number an open helper reads as the
            // file's schema version.
            version = 3
            close()
        }
        val old = LedDbHelper.obtain(context).allLedText!!.single()
        assertEquals("旧", old.text)
        // The old resolution, 21, reads back as textSize. Columns the version 3 table lacks read
        // back as 2 and #FFBE68.
        assertEquals(21, old.textSize)
        assertEquals(2, old.changeColorInterval)
        assertEquals(Color.parseColor("#FFBE68"), old.endColor)
    }
}
