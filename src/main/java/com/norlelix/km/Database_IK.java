/*
 * Stores mileage records in an SQLite database and exports them as an Excel sheet. Each archive
 * row and each path row holds a whole object serialized to JSON by the shared Gson instance, and a
 * path row also holds the id of the archive it belongs to. Reads decode the JSON back into objects
 * and then overwrite each object's id with the row's primary key. saveExcel reads the paths of one
 * archive through getPaths, writes them with a summary and a header, and styles every cell through
 * cellStyle.
 */
package com.norlelix.km;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class Database_IK extends SQLiteOpenHelper {


   /* Private Variable */
    // LOG cat tag
    private static final String LOG = "DATABASE_IK_LOG";

    // The styles of the workbook being written, one per style name (cellStyle).
    private Map<String, CellStyle> styles = new HashMap<>();

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "database_ik";

    // Table Names
    public static final String TABLE_ARCHIVAGE = "archivage";
    public static final String TABLE_PATH = "path";


    // ==================================
    // Common column names
    // ==================================
    public static final String KEY_ID 				= "id";
    public static final String OBJECT 				= "object";

    // ==================================
    // TABLE_PATH column names
    // ==================================
	public static final String FK 					= "fk"; // TABLE_PATH



    // Create Table Query
    private static final String CREATE_TABLE_ARCHIVAGE = "CREATE TABLE "
            + TABLE_ARCHIVAGE + "( "
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OBJECT + " TEXT   "
            + ") ;";

    /**
     * Each path row points through fk at the id of one archive row, and getPaths and
     * deleteArchivage select on that column.
     */
    private static final String CREATE_TABLE_PATH= "CREATE TABLE "
            + TABLE_PATH + " ( "
            + KEY_ID 				+ " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + OBJECT				+ " TEXT , "
            + FK					+ " INTEGER ,"
            + "FOREIGN KEY ("+ FK + ")  REFERENCES " + TABLE_ARCHIVAGE + "(" + KEY_ID + ")"
            + " );";


	/* Private Variable */
    Gson gson = new Gson();


    /* Constructor  */
    public Database_IK( Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

   

    /* =====================================
     * 					Override
     ======================================*/

	/* ------------------------------- */
	/* 		 Database Override 		   */
	/* ------------------------------- */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables

        db.execSQL(CREATE_TABLE_ARCHIVAGE);
        // The path table is created second because its foreign key names the archive table, which
        // must already be in place.
        db.execSQL(CREATE_TABLE_PATH);

    }

    /**
     * Any version change drops both tables and recreates them empty, so every stored archive and
     * path is lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARCHIVAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PATH);

        // create new tables
        onCreate(db);
    }


    /* =====================================
     * 				Public Method
     ======================================*/

    /* ------------------------------- */
	/* 		 TABLE_ARCHIVAGE		   */
	/* ------------------------------- */

    public long add_archivage(Archivage_KMPath ak) {
        // The whole object goes into the object column as JSON, and the id column is filled by
        // AUTOINCREMENT rather than taken from the object.
        String jsonString = gson.toJson(ak);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBJECT, jsonString);
       
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_ARCHIVAGE, null, values);
    }

    /* ------------------------------- */
	/* 		 TABLE_PATH		   		   */
	/* ------------------------------- */

    public long add_path(int fk ,KMPath km) {
        // The fk value is stored as given, with no check here that a matching archive row exists.
        String jsonString = gson.toJson(km);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(OBJECT, jsonString);
        values.put(FK, fk);

        return db.insert(TABLE_PATH, null, values);
    }



    /**
     * Rows come back newest first because the query sorts on the autoincrement id in descending
     * order.
     */
    public List<Archivage_KMPath> getAllArchivages() {

        List<Archivage_KMPath> listArchivage = new ArrayList<Archivage_KMPath>();

        String selectQuery = "SELECT * FROM " + TABLE_ARCHIVAGE
                + " ORDER BY " + KEY_ID + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String objString = c.getString(c.getColumnIndex(OBJECT));
                Archivage_KMPath ak = gson.fromJson(objString, Archivage_KMPath.class);
                // The id is taken from the row rather than from the JSON, so the object always
                // carries its real primary key whatever the JSON holds.
                ak.setId(c.getInt(c.getColumnIndex(KEY_ID)));
                
                listArchivage.add(ak);
            } while (c.moveToNext());
        }

        return listArchivage;
    }

    /**
     * fk is an int and is concatenated straight into the WHERE clause. The result is this
     * archive's paths, newest first; an archive with no paths gives an empty list.
     */
    public List<KMPath> getPaths(int fk) {

        List<KMPath> listKM = new ArrayList<KMPath>();

        String selectQuery = "SELECT * FROM " + TABLE_PATH
                + " WHERE "
                + FK + " = " + fk
                + " ORDER BY " + KEY_ID + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String objString = c.getString(c.getColumnIndex(OBJECT));
                KMPath p = gson.fromJson(objString, KMPath.class);
                p.setId(c.getInt(c.getColumnIndex(KEY_ID)));

                listKM.add(p);
            } while (c.moveToNext());
        }

        return listKM;
    }



    

    /**
     * Inserts a blank archive and returns it with the new row id set. If the insert fails, the -1
     * from insert becomes the id.
     */
    public Archivage_KMPath create_archivage(){

        Archivage_KMPath ak = new Archivage_KMPath();
        int id = (int)add_archivage(ak);
        ak.setId(id);


        return ak;
    }

    /**
     * Inserts a blank path under archive fk and returns it carrying its new row id, which is -1 if
     * the insert failed.
     */
    public KMPath create_path(int fk ){

        KMPath km = new KMPath();
        int id = (int)add_path(fk , km);
        km.setId(id);

        return km;
    }




    /**
     * Paths under the archive are deleted first and the archive row second, so no path is left
     * pointing at a removed archive.
     */
    public void deleteArchivage(int id) {
        SQLiteDatabase db = this.getReadableDatabase();


        db.delete(Database_IK.TABLE_PATH,
                Database_IK.FK + " = " + id,
                null);


        db.delete(Database_IK.TABLE_ARCHIVAGE,
                Database_IK.KEY_ID + " = " + id,
                null);


    }

    /**
     * Removes a single path by its own id and leaves its archive untouched.
     */
    public void deletePath(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        db.delete(Database_IK.TABLE_PATH,
                Database_IK.KEY_ID + " = " + id,
                null);


    }


    /* ------------------------------- */
    /* 		   Write Excel File     	   */
    /* ------------------------------- */


    public File saveExcel(int fk, String name) {
        // Builds the sheet for archive fk and writes it to the public Downloads folder. Sums are
        // shown with the device locale's grouping and decimal separators, so 1234.5 may show as
        // 1,234.5 or 1 234,5.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        String fileName;
        String exportFileName;
        Workbook workbook = new HSSFWorkbook();
        workbook.getCreationHelper();
        Sheet sheet = workbook.createSheet("new sheet");
        styles.clear();
        Row row;
        // The layout is fixed: the title on row 0, the summary on rows 2 to 5, the header on row
        // 7, and the data from row 8 downward.
        int rowCount = 8;
        int countLine = 1;
        double total = 0;
        double totalIndemnity = 0;


        // The list is newest first. At least one path is needed, since get(0) and get(size - 1)
        // throw on an empty list.
        List<KMPath> lKM = getPaths(fk);

        fileName = lKM.get(0).getNiceDate("_")
                + "_" + lKM
                .get(lKM.size() - 1)
                .getNiceDate("_")
                + ".xls";

        // The file is named only from the name argument, so two exports with the same name write
        // to the same file.
        exportFileName = "Relevé_kilométrique_" + name + ".xls";


        for (KMPath p : lKM) {

            // create_row must create cells 0 through 8. getCell returns null for a missing cell,
            // and the styling below would then fail.
            row = sheet.createRow(rowCount);
            p.create_row(row);
            // countLine starts at 1, so the bands alternate white and grey. With three paths, row
            // 8 is white, row 9 is grey and row 10 is white.
            if (countLine % 2 == 0) {
                cellStyle(workbook,sheet.getRow(rowCount).getCell(0), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(1), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(2), "grey");

                cellStyle(workbook,sheet.getRow(rowCount).getCell(3), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(4), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(5), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(6), "grey");

                cellStyle(workbook,sheet.getRow(rowCount).getCell(7), "grey");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(8), "grey");
            } else {
                cellStyle(workbook,sheet.getRow(rowCount).getCell(0), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(1), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(2), "white");

                cellStyle(workbook,sheet.getRow(rowCount).getCell(3), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(4), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(5), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(6), "white");

                cellStyle(workbook,sheet.getRow(rowCount).getCell(7), "white");
                cellStyle(workbook,sheet.getRow(rowCount).getCell(8), "white");

            }

            countLine++;
            rowCount++;
            total = total + p.getDist();

            // The indemnity is the car's rate times the distance, summed over paths. For example,
            // trips of 12 km and 30 km at a rate of 0.5 give a total of 42 km and an indemnity of
            // 21.
            totalIndemnity = totalIndemnity + (p.getCar().indemnite * p.getDist());


        }


        // ------------------------------
        // Title
        // ------------------------------
        row = sheet.createRow(0);
        Cell cellTitle = row.createCell(0);
        cellTitle.setCellValue("Relevé Kilométrique - " + name);

        // The title is merged across columns 0 to 7, while the data runs to column 8.
        sheet.addMergedRegion(new CellRangeAddress(
                0, //first row (0-based)
                0, //last row  (0-based)
                0, //first column (0-based)
                7  //last column  (0-based)
        ));

        // Aligner les cellules centrés
        cellStyle(workbook,sheet.getRow(0).getCell(0), "title");

        // ------------------------------
        // Resume
        // ------------------------------

        row = sheet.createRow(2);
        Cell cellResume = row.createCell(0);
        cellResume.setCellValue("Résumé");

        sheet.addMergedRegion(new CellRangeAddress(
                2, //first row (0-based)
                2, //last row  (0-based)
                0, //first column (0-based)
                1  //last column  (0-based)
        ));


        row = sheet.createRow(3);
        row.createCell(0).setCellValue("Période");
        // Because the list is newest first, the period reads from the newest date to the oldest.
        row.createCell(1).setCellValue(lKM.get(0).getNiceDate("/")
                + " - " + lKM.get(lKM.size()-1).getNiceDate("/"));

        row = sheet.createRow(4);
        Row row1 = sheet.createRow(5);

        
        row.createCell(0).setCellValue("Total (km)");
        // The total is written as formatted text, not as a number, so the sheet cannot compute
        // with it.
        row.createCell(1).setCellValue(numberFormat.format(total));

        row1.createCell(0).setCellValue("Indemnité total (€)");
        row1.createCell(1).setCellValue(numberFormat.format(totalIndemnity) +" €");


        cellStyle(workbook,sheet.getRow(2).getCell(0), "white");
        // Row 2 holds only cell 0, so cell 1 is created here to give the merged title area its
        // border on the right half.
        cellStyle(workbook,sheet.getRow(2).createCell(1), "white");
        cellStyle(workbook, sheet.getRow(3).getCell(0), "white");
        cellStyle(workbook, sheet.getRow(3).getCell(1), "white");

        cellStyle(workbook, sheet.getRow(4).getCell(0), "white");
        cellStyle(workbook, sheet.getRow(4).getCell(1), "white");

        cellStyle(workbook, sheet.getRow(5).getCell(0), "white");
        cellStyle(workbook, sheet.getRow(5).getCell(1), "white");


        // ------------------------------
        // Header
        // ------------------------------
        int rowCountHeader = 7;
        // The header is written after the data, but it sits on row 7, just above the data rows
        // that start at row 8.
        row = sheet.createRow(rowCountHeader);
        row.createCell(0).setCellValue("Date");
        row.createCell(1).setCellValue("Client");
        row.createCell(2).setCellValue("Véhicule");
        row.createCell(3).setCellValue("Puissance (CV)");
        row.createCell(4).setCellValue("Indemnité kilométrique (€)");
        row.createCell(5).setCellValue("Distance (km)");
        row.createCell(6).setCellValue("Indemnité kilométrique (€)");
        row.createCell(7).setCellValue("Adresse de Départ");
        row.createCell(8).setCellValue("Adresse D'arrivée");

        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(0), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(1), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(2), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(3), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(4), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(5), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(6), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(7), "blue");
        cellStyle(workbook,sheet.getRow(rowCountHeader).getCell(8), "blue");





        // POI measures width in 1/256 of a character, so 8000 is about 31 characters for each of
        // the nine columns.
        sheet.setColumnWidth(0, 8000);
        sheet.setColumnWidth(1, 8000);
        sheet.setColumnWidth(2, 8000);
        sheet.setColumnWidth(3, 8000);
        sheet.setColumnWidth(4, 8000);
        sheet.setColumnWidth(5, 8000);
        sheet.setColumnWidth(6, 8000);

        sheet.setColumnWidth(7, 8000);
        sheet.setColumnWidth(8, 8000);
        
        
        
        // Write the output to a file
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), exportFileName);


        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream replaces any existing file with that name.
            fileOutputStream = new FileOutputStream(file);
            workbook.write(fileOutputStream);
            fileOutputStream.close();


        } catch (IOException e) {
            // On an IOException the stack trace is printed and null is returned, which the
            // callers show as the export error.
            e.printStackTrace();
            return null;
        }

        return file;

    }

    /**
     * Sets the workbook's CellStyle of that name on the one cell given, making it on the first
     * call for that name. Every style is centered and wraps its text.
     */
    private void cellStyle(Workbook workbook,Cell cell , String style) {

        if (styles.containsKey(style)) {
            cell.setCellStyle(styles.get(style));
            return;
        }
        CellStyle cellStyle = workbook.createCellStyle();
        styles.put(style, cellStyle);
        Font font;

        cellStyle.setAlignment(HorizontalAlignment.CENTER);
        cellStyle.setWrapText(true);


        // The style name picks the look. "title" gives a bold 18-point font, "blue" gives thin
        // borders with an aqua fill, "white" gives thin borders only, and "grey" gives thin
        // borders with a 25 percent grey fill.
        switch (style) {
            case "title":
                font = workbook.createFont();
                font.setColor(IndexedColors.BLUE_GREY.getIndex());
                font.setBold(true);
                font.setFontHeightInPoints((short) 18);

                cellStyle.setFont(font);

                break;
            case "blue":
                cellStyle.setBorderBottom(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderLeft(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderRight(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderTop(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());

                cellStyle.setFillForegroundColor(IndexedColors.AQUA.getIndex());
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                break;
            case "white":
                cellStyle.setBorderBottom(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderLeft(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderRight(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderTop(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                break;



            case "grey":
                cellStyle.setBorderBottom(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderLeft(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderRight(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                cellStyle.setBorderTop(BorderStyle.THIN);
                cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());

                cellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                break;


            // Any other name leaves only the centering and wrapping applied above.
            default:
                // none of the above
        }

        cell.setCellStyle(cellStyle);
    }

}
