/*
 * Stores LED text configurations and art entries in a local SQLite database, one table each.
 * Writes turn each LedConfig field into a column, with booleans stored as 1 or 0. Reads go through
 * readInt and readString, which give a default for a column that is absent or NULL. This is how
 * rows from older schema versions, which have NULL in later columns, load without errors. onCreate
 * builds both tables and seeds one default text. onUpgrade adds columns version by version.
 * Callers get the single shared helper through obtain.
 */
package app.init

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import android.util.Log
import app.common.StringRes
import app.priderel.model.ArtData
import app.priderel.model.LedConfig

/**
 * The constructor is private, so the companion's obtain is the only way to get an instance.
 * SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade, on the first readableDatabase
 * or writableDatabase access, not here.
 */
class LedDbHelper private constructor(private val context: Context) : SQLiteOpenHelper(context,
    databaseName, null, DB_VERSION) {
    /**
     * Returns default when the cursor has no such column, or when the value is SQL NULL. For
     * example, a text of NULL comes back as "" and not as null.
     */
    private fun readString(cursor: Cursor, column:String, default:String=""):String{
        val index = getColumnIndexOrMinus(cursor,column)
        if(index<0||cursor.isNull(index)){
            return default
        }
        return cursor.getString(index)
    }
    /**
     * The column set must match createLedTextTable and updateLedTextIn. _id is left out, so
     * AUTOINCREMENT assigns it. The returned value is the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    private fun insertLedText(ledText: LedConfig, database: SQLiteDatabase): Long {
        val contentValues = ContentValues()
        contentValues.put(textColumn, ledText.text)
        contentValues.put(resolutionColumn, ledText.resolution)
        contentValues.put(orientationColumn, ledText.orientation)
        contentValues.put(speedColumn, ledText.speed)
        contentValues.put(fontColorColumn, ledText.fontColor)
        contentValues.put(bgColorColumn, ledText.bgColor)
        contentValues.put(antiAliasColumn, if (ledText.antiAlias) 1 else 0)
        contentValues.put(shapeColumn, ledText.shape)
        contentValues.put(flashColumn, if (ledText.flash) 1 else 0)
        contentValues.put(textSizeColumn, ledText.textSize)
        contentValues.put(blurRadiusColumn, ledText.blurRadius)
        contentValues.put(changeColorEnableColumn, if (ledText.changeColorEnable) 1 else 0)
        contentValues.put(changeColorIntervalColumn, ledText.changeColorInterval)
        contentValues.put(neonModeColumn, if (ledText.neonMode) 1 else 0)
       // 双排
        contentValues.put(singleRowColumn, if(ledText.singleRow) 1 else 0)
        contentValues.put(changeRowIntervalColumn, ledText.changeRowInterval)
        contentValues.put(isGradientColumn,if(ledText.isGradient) 1 else 0)
        contentValues.put(startColorColumn,ledText.startColor)
        contentValues.put(endColorColumn,ledText.endColor)
        contentValues.put(isLongGradientColumn, if(ledText.isLongGradient) 1 else 0)
        return database.insert(ledTextTable, null, contentValues)
    }

    /**
     * Cursor.getColumnIndex gives -1 for an unknown name. Any negative result is folded to -1, so
     * callers only need to test index<0.
     */
    private fun getColumnIndexOrMinus(cursor: Cursor, column: String): Int {
        val index = cursor.getColumnIndex(column)
        if(index>=0) return index
        return -1
    }

    /**
     * Only onCreate calls this, so a fresh database starts with exactly one text row. Upgraded
     * databases get no seed row.
     */
    private fun insertDefaultText(database: SQLiteDatabase) {
        Log.e(TAG, "addDefault")
        val ledText = createDefaultLedText()
        insertLedText(ledText, database)
    }

    /**
     * Called from onCreate for new installs, and from onUpgrade when the stored version is below
     * 3. Running it on a database that already has the table would make the CREATE fail.
     */
    private fun createArtTable(database: SQLiteDatabase) {
        Log.d(TAG, "create art db")
        database.execSQL(
            "CREATE TABLE $artTable" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "$dataColumn TEXT," +
                    "$thumbnailColumn TEXT," +
                    "$nameColumn TEXT)"
        )
    }

    /**
     * Adding a column means changing this statement, a new onUpgrade step with a higher
     * DB_VERSION, both write methods and readLedText. Otherwise new and upgraded databases end up
     * with different schemas.
     */
    private fun createLedTextTable(database: SQLiteDatabase) {
        Log.e(TAG, "createDB")
        database.execSQL(
            "CREATE TABLE $ledTextTable" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "$textColumn TEXT," +
                    "$resolutionColumn INTEGER," +
                    "$orientationColumn INTEGER, " +
                    "$speedColumn INTEGER," +
                    "$fontColorColumn INTEGER," +
                    "$bgColorColumn INTEGER," +
                    "$antiAliasColumn INTEGER," +
                    "$shapeColumn INTEGER," +
                    "$flashColumn INTEGER," +
                    "$textSizeColumn INTEGER," +
                    "$blurRadiusColumn INTEGER," +
                    "$changeColorEnableColumn INTEGER," +
                    "$changeColorIntervalColumn INTEGER," +
                    "$neonModeColumn INTEGER," +
                    // 双排
                    "$singleRowColumn INTEGER, " +
                    "$changeRowIntervalColumn INTEGER," +
                    "$isGradientColumn INTEGER, " +
                    "$startColorColumn INTEGER, " +
                    "$endColorColumn INTEGER, " +
                    "$isLongGradientColumn INTEGER)"
        )
    }

    /**
     * The default is 0 unless the caller passes one. This is why NULL columns added by ALTER TABLE
     * read as 0, and the boolean fields derived from them read as false.
     */
    private fun readInt(cursor: Cursor, column:String, default:Int=0):Int{
        val index = getColumnIndexOrMinus(cursor,column)
        if(index<0||cursor.isNull(index)){
            return default
        }
        return cursor.getInt(index)
    }

    /**
     * Reads only the cursor's current row and never moves or closes it, so the caller owns
     * positioning and closing. Values written as 1 read back as true through either the !=0 or the
     * >0 test.
     */
    fun readLedText(cursor: Cursor): LedConfig {
        val ledText = LedConfig()
        ledText.id = readInt(cursor,idColumn)
        ledText.text = readString(cursor,textColumn)
        ledText.resolution = readInt(cursor,resolutionColumn)
        ledText.orientation = readInt(cursor,orientationColumn)
        ledText.speed = readInt(cursor,speedColumn)
        ledText.fontColor = readInt(cursor,fontColorColumn)
        ledText.bgColor = readInt(cursor,bgColorColumn)
        ledText.antiAlias = readInt(cursor,antiAliasColumn) != 0
        ledText.shape = readInt(cursor,shapeColumn)
        ledText.flash = readInt(cursor,flashColumn) > 0
        ledText.textSize = readInt(cursor,textSizeColumn)
        ledText.blurRadius = readInt(cursor,blurRadiusColumn,0)
        ledText.changeColorEnable = readInt(cursor,changeColorEnableColumn) > 0
        ledText.changeColorInterval = readInt(cursor,changeColorIntervalColumn)
        ledText.neonMode = readInt(cursor,neonModeColumn) > 0
        // 双排
        ledText.singleRow = readInt(cursor, singleRowColumn) > 0
        ledText.changeRowInterval =readInt(cursor, changeRowIntervalColumn)
        ledText.isGradient = readInt(cursor, isGradientColumn) > 0
        // The fallback is the value a new LedConfig already holds. A NULL color from a row
        // upgraded to version 8 keeps that initial value instead of becoming 0.
        ledText.startColor = readInt(cursor, startColorColumn,ledText.startColor)
        ledText.endColor = readInt(cursor, endColorColumn,ledText.endColor)
        ledText.isLongGradient = readInt(cursor, isLongGradientColumn) > 0

        return ledText
    }


    /**
     * imagePath is stored in data and thumbnailPath in thumbnail. allArts reads them back with the
     * same mapping.
     */
    fun insertArt(artData: ArtData) {
        val database = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(nameColumn, artData.name)
        contentValues.put(dataColumn, artData.imagePath)
        contentValues.put(thumbnailColumn, artData.thumbnailPath)
        // insert returns a Long, which is narrowed to Int. On failure the id becomes -1.
        artData.id = database.insert(artTable, null, contentValues).toInt()
    }

    /**
     * Stores a new row with every column and gives its _id to ledText.id, so later saves update it.
     */
    fun saveLedText(ledText: LedConfig) {
        // This always inserts. It does not look at an existing id, so calling it twice stores two
        // rows.
        ledText.id = insertLedText(ledText, this.writableDatabase).toInt()
    }

    /**
     * Rows are sorted by name, descending. id holds _id, which updateArt and deleteArt use to
     * find the row. An empty table gives an empty list.
     */
    val allArts: MutableList<ArtData>
        get() {
            // A null projection selects every column, so readInt and readString find each name.
            val query = this.readableDatabase.query(artTable, null, null, null, null, null, "$nameColumn desc")
            val arts: MutableList<ArtData> = ArrayList<ArtData>()
            if (query.moveToFirst()) {
                do {
                    val artData: ArtData = ArtData()
                    artData.id = readInt(query,idColumn)
                    artData.name = readString(query,nameColumn)
                    artData.imagePath = readString(query,dataColumn)
                    artData.thumbnailPath = readString(query,thumbnailColumn)
                    arts.add(artData)
                } while (query.moveToNext())
            }
            // The cursor is closed before returning, so the list holds plain objects that stay
            // usable after the query is gone.
            query.close()
            return arts
        }

    /**
     * Returns null when no row has this _id.
     */
    fun getLedText(id: Int): LedConfig? {
        val readableDatabase = this.readableDatabase
        val query: Cursor = readableDatabase.query(ledTextTable, null, "_id = ?", arrayOf<String?>(id.toString() + ""), null, null, null)
        if (query.moveToFirst()) {
            // The row is read first and then the cursor is closed, whichever branch runs.
            return readLedText(query).also { query.close() }
        }
        query.close()
        return null
    }

    /**
     * Matches on artData.id as _id. If no row has that id, nothing changes.
     */
    fun updateArt(artData: ArtData) {
        val database = this.writableDatabase
        val contentValues = ContentValues()
        contentValues.put(nameColumn, artData.name)
        contentValues.put(dataColumn, artData.imagePath)
        contentValues.put(thumbnailColumn, artData.thumbnailPath)
        database.update(artTable, contentValues, "_id=?", arrayOf<String?>(artData.id.toString() + ""))
    }


    /**
     * Takes the database as a parameter, so a caller that already holds an open SQLiteDatabase can
     * update through it. Every column except _id is overwritten. If no row matches ledText.id,
     * update changes nothing and reports 0 rows.
     */
    fun updateLedTextIn(db:SQLiteDatabase, ledText: LedConfig){
        Log.e(TAG, "updateLEDText " + ledText.text)
        val contentValues = ContentValues()
        contentValues.put(textColumn, ledText.text)
        contentValues.put(resolutionColumn, ledText.resolution)
        contentValues.put(orientationColumn, ledText.orientation)
        contentValues.put(speedColumn, ledText.speed)
        contentValues.put(fontColorColumn, ledText.fontColor)
        contentValues.put(bgColorColumn, ledText.bgColor)
        contentValues.put(antiAliasColumn, if (ledText.antiAlias) 1 else 0)
        contentValues.put(shapeColumn, ledText.shape)
        contentValues.put(flashColumn, if (ledText.flash) 1 else 0)
        contentValues.put(textSizeColumn, ledText.textSize)
        contentValues.put(blurRadiusColumn, ledText.blurRadius)
        contentValues.put(changeColorEnableColumn, if(ledText.changeColorEnable) 1 else 0)
        contentValues.put(changeColorIntervalColumn, ledText.changeColorInterval)
        contentValues.put(neonModeColumn, if(ledText.neonMode) 1 else 0)
        // 双排
        contentValues.put(singleRowColumn, if(ledText.singleRow) 1 else 0)
        contentValues.put(changeRowIntervalColumn, ledText.changeRowInterval)
        contentValues.put(isGradientColumn, if(ledText.isGradient) 1 else 0)
        contentValues.put(startColorColumn, ledText.startColor)
        contentValues.put(endColorColumn, ledText.endColor)
        contentValues.put(isLongGradientColumn, if(ledText.isLongGradient) 1 else 0)
        db.update(ledTextTable, contentValues, "_id=?", arrayOf<String?>(ledText.id.toString() + ""))
    }

    /**
     * Opens the writable database and hands it to updateLedTextIn. That method logs the same
     * message again.
     */
    fun updateLedText(ledText: LedConfig) {
        Log.e(TAG, "updateLEDText " + ledText.text)
        val database = this.writableDatabase
        updateLedTextIn(database,ledText)
    }

    /**
     * Deletes by artData.id. An id with no matching row deletes nothing.
     */
    fun deleteArt(artData: ArtData) {
        val database = this.writableDatabase
        database.delete(artTable, "_id=?", arrayOf<String?>(artData.id.toString() + ""))
    }

    /**
     * The tables must exist before insertDefaultText runs, so this order is required.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createLedTextTable(db)
        createArtTable(db)
        insertDefaultText(db)
    }

    /**
     * The checks are separate ifs, not else-ifs, so every step above the stored version runs in
     * ascending order. For example, oldVersion 5 runs the steps for 6, 7 and 8. Added columns are
     * NULL in existing rows unless a step fills them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $shapeColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $flashColumn INTEGER;")
        }
        if (oldVersion < 3) {
            createArtTable(db)
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $textSizeColumn INTEGER;")
            // Only this column: the columns of later steps do not exist yet.
            db.execSQL("UPDATE $ledTextTable SET $textSizeColumn = $resolutionColumn")
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $blurRadiusColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $changeColorEnableColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $changeColorIntervalColumn INTEGER;")
            // Fills the three new columns in every existing row with 0, 0 and 2. This way they do
            // not read back as NULL defaults.
            db.execSQL("UPDATE $ledTextTable SET $blurRadiusColumn = ?, $changeColorEnableColumn = ?, $changeColorIntervalColumn = ?",
                arrayOf<Any>(0, 0, 2))
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $neonModeColumn INTEGER;")
        }
        // These columns, and those of the next step, stay NULL in old rows. readLedText turns them
        // into false, 0, or the LedConfig starting colors.
        if (oldVersion < 7) { // 添加双排信息
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $singleRowColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $changeRowIntervalColumn INTEGER;")
        }
        if (oldVersion < 8) { // 添加渐变色信息
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $isGradientColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $startColorColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $endColorColumn INTEGER;")
            db.execSQL("ALTER TABLE $ledTextTable ADD COLUMN $isLongGradientColumn INTEGER;")
       }
    }

    /**
     * Opens the readable database on each access and returns the result of queryAllLedText,
     * including its null for an empty table.
     */
    val allLedText : MutableList<LedConfig>?
        get() {
            Log.e(TAG, "getAllLEDText")
            val database = this.readableDatabase
            return queryAllLedText(database)
        }
    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     * There is no ORDER BY, so the row order is whatever SQLite returns.
     */
    fun queryAllLedText(db: SQLiteDatabase):MutableList<LedConfig>? {
        Log.e(TAG, "getAllLEDText")
        val cursor: Cursor = db.query(ledTextTable, null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            val arrayList = ArrayList<LedConfig>()
            do {

                arrayList.add(readLedText(cursor))
            } while (cursor.moveToNext())
            cursor.close()
            return arrayList
        }
        cursor.close()
        Log.e(TAG, "LEDText is null!!!")
        return null
    }

    /**
     * Builds the object but does not store it. Only insertDefaultText writes it. The text comes
     * from a string resource, so this needs the stored context.
     */
    fun createDefaultLedText(): LedConfig {
        val ledText = LedConfig()
        ledText.text = context.getString(StringRes.default_led_text)
        ledText.resolution = 17
        ledText.orientation = 0
        // The colors are packed ARGB ints of the kind android.graphics.Color uses. Negative values
        // are what an opaque alpha byte gives in a signed Int.
        ledText.fontColor = -9834322
        ledText.bgColor = -15322331
        ledText.antiAlias = false
        ledText.speed = 50
        ledText.shape = 0
        ledText.flash = false
        ledText.textSize = 15
        ledText.blurRadius = 2
        ledText.changeColorInterval = 1
        ledText.changeColorEnable = false
        ledText.neonMode = false
        ledText.singleRow = false
        ledText.changeRowInterval = 1
        ledText.isGradient = false
        // Color.parseColor reads #RRGGBB as a fully opaque color.
        ledText.startColor = Color.parseColor("#1CD2FF")
        ledText.endColor = Color.parseColor("#FFBE68")
        ledText.isLongGradient = true
        return ledText
    }

    companion object {
        @Synchronized
        fun obtain(context: Context): LedDbHelper {
            var i: LedDbHelper?
            if (instance != null) {
                i = LedDbHelper.instance
            } else {
                i = LedDbHelper(context)
                LedDbHelper.instance = i
            }
            return i!!
        }
        /**
         * Log tag shared by all log calls in this class.
         */
        private val TAG = LedDbHelper::class.java.simpleName!!

        /**
         * The file name passed to SQLiteOpenHelper. Changing it would start a new, empty database
         * instead of upgrading the existing one.
         */
        private const val databaseName = "LEDScreen.db"
        private const val ledTextTable = "led_text"
        private const val idColumn = "_id"
        private const val textColumn = "text"
        private const val resolutionColumn = "resolution"
        private const val orientationColumn = "orientation"
        private const val speedColumn = "speed"
        private const val fontColorColumn = "font_color"
        private const val bgColorColumn = "bg_color"
        private const val antiAliasColumn = "anti_alias"
        private const val shapeColumn = "shape"
        private const val flashColumn = "flash"
        private const val textSizeColumn = "text_size"
        private const val blurRadiusColumn = "blur_radius"
        private const val changeColorEnableColumn = "change_color_enable"
        private const val changeColorIntervalColumn = "change_color_interval"
        private const val neonModeColumn = "neon_mode"
        // 双排
        private const val singleRowColumn = "single_row"
        private const val changeRowIntervalColumn = "change_row_interval"
        // 渐变色
        private const val isGradientColumn = "is_gradient"
        private const val startColorColumn = "start_color"
        private const val endColorColumn = "end_color"
        private const val isLongGradientColumn = "is_long_gradient"

        private const val artTable = "arts"
        private const val dataColumn = "data"
        private const val thumbnailColumn = "thumbnail"
        private const val nameColumn = "name"
        /**
         * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
         * when the stored one is lower. It must equal the highest step in onUpgrade.
         */
        private const val DB_VERSION = 8
        /**
         * Null until the first obtain call, then reused for the life of the process.
         */
        private var instance: LedDbHelper? = null
    }
}
