/*
 * Stores pay records as JSON files and exports them as Excel sheets. Each InfoPaie gets its own
 * folder named INFOPAIE_<id> under the InfoPaie main folder. That folder holds INFOPAIE_<id>.json
 * plus one VARPAIE_<id>.json for each pay variable. Gson converts objects to and from these files,
 * and FFManager does the file work. Saving or deleting a variable rewrites the parent InfoPaie
 * with an updated variable count, so the parent file must already exist. The two export methods
 * read the parent and its sorted variables, build an HSSF workbook and write it to the public
 * Downloads folder.
 */
package com.norlelix.varpaie;

import android.content.ContextWrapper;
import android.os.Environment;

import com.google.gson.Gson;
import com.norlelix.tools.FFManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;

class VarPaieManager {
    private ContextWrapper cw;
    private Gson gson;
    /**
     * Static names shared by every instance; a prefix plus an id forms folder and file names, e.g.
     * id 7 gives folder INFOPAIE_7 holding INFOPAIE_7.json.
     */
    private static String MAIN_FOLDER="InfoPaie";
    private static String INFOPAIE_PREFIX="INFOPAIE_";
    private static String VARPAIE_PREFIX="VARPAIE_";
    private static String JSON=".json";
    /**
     * Built with MAIN_FOLDER; the methods below pass it bare folder and file names rather than
     * full paths.
     */
    private FFManager ffManager;

    VarPaieManager(ContextWrapper contextWrapper){

        cw=contextWrapper;
        gson=new Gson();
        ffManager=new FFManager(MAIN_FOLDER,contextWrapper);

    }
    private String addInfoPaiePrefix(int no){return INFOPAIE_PREFIX+Integer.toString(no);}

    private String addVarPaiePrefix(int no){return VARPAIE_PREFIX+Integer.toString(no);}

    /**
     * String.replace removes the prefix wherever it occurs, not only at the start; for names built
     * by the add methods the result is the bare id.
     */
    private String removeInfoPaiePrefix(String name){return name.replace(INFOPAIE_PREFIX,"");}

    private String removeVarPaiePrefix(String name){return name.replace(VARPAIE_PREFIX,"");}

    private String removeDotJson(String name){return name.replace(JSON,"");}



    /**
     * Creates the record's folder before writing so that a new id has a place for its JSON.
     * Calling this again with the same id targets the same file, which is how updateInfoPaieData
     * saves changes. Write errors are printed and not rethrown.
     */
    void addInfoPaie(InfoPaie infoPaie){
        String writeFolder=addInfoPaiePrefix(infoPaie.getId());
        ffManager.addFolder(writeFolder);
        try {
            ffManager.writeFile(writeFolder, writeFolder+JSON, gson.toJson(infoPaie));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a read error the exception is only printed and parsing still runs on res's initial value,
     * so callers never see the exception.
     */
    protected InfoPaie getInfoPaie(int id){
        String folder=addInfoPaiePrefix(id);
        String res="";
        try {
            res=ffManager.readFile(folder, folder+JSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(res, InfoPaie.class);
    }

    public void deleteInfoPaie(int id){
        String folder=addInfoPaiePrefix(id);
        // Passes the folder name itself, not a file path, to deleteFileOrFolder.
        ffManager.deleteFileOrFolder(folder);
    }

    /**
     * Treats every entry of the main folder as an InfoPaie folder, so INFOPAIE_12 becomes 12. An
     * entry whose name does not reduce to digits makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    protected List<Integer> listInfoPaieId(){
        List<Integer> res=new ArrayList<>();
        File[] files=ffManager.listFilesFromMainFolder();
        for (int i=0;i<files.length;i++){
            res.add(Integer.parseInt(removeInfoPaiePrefix(files[i].getName())));
        }
        return res;
    }

    /**
     * Loads each record by id, then sorts ascending by id so the result does not depend on the
     * order the folder listing returns.
     */
    List<InfoPaie> listInfoPaie(){
            List<InfoPaie>res=new ArrayList<>();
            List<Integer>ids=listInfoPaieId();
            for(int i=0;i<ids.size();i++){
                res.add(getInfoPaie(ids.get(i)));
            }
        Collections.sort(res, new Comparator<InfoPaie>() {
            public int compare(InfoPaie infoPaie1, InfoPaie infoPaie2) {
                if(infoPaie1.getId()>infoPaie2.getId()) return 1;
                if(infoPaie1.getId()<infoPaie2.getId()) return -1;
                return 0;
            }
        });
        return res;
    }

    /**
     * Writes the variable into its parent's folder, then recounts the variable files and stores
     * that count in the parent; the recount runs even if the write failed.
     */
    public void saveVarPaieData(int infoPaieId, VariablePaie varPaie){
        String folder=addInfoPaiePrefix(infoPaieId);
        String fileName=addVarPaiePrefix(varPaie.getId());
        try {
            ffManager.writeFile(folder, fileName+JSON, gson.toJson(varPaie));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Update computed data
        updateInfoPaie(infoPaieId);
    }

    /**
     * Same error handling as getInfoPaie: a failed read is printed and parsing still runs.
     */
    protected VariablePaie getVarPaie(int infoPaieId,int varPaieId){
        String folder=addInfoPaiePrefix(infoPaieId);
        String fileName=addVarPaiePrefix(varPaieId);
        String res="";
        try {
            res=ffManager.readFile(folder, fileName+JSON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gson.fromJson(res, VariablePaie.class);

    }

    /**
     * Sets the parent's count to its stored value minus one before removing the file, rather than
     * recounting. The file path is built as INFOPAIE_<id>/VARPAIE_<id>.json.
     */
    public void deleteVarPaie(int infoPaieId,int varPaieId){
        String folder=addInfoPaiePrefix(infoPaieId);
        String fileName=addVarPaiePrefix(varPaieId);
        VariablePaie variablePaie=getVarPaie(infoPaieId,varPaieId);
        int varPaieNb=getInfoPaie(infoPaieId).getVarPaieNb();
        updateInfoPaieData(infoPaieId,varPaieNb-1);
        ffManager.deleteFileOrFolder(folder+"/"+fileName+JSON);
    }

    /**
     * The parent's own INFOPAIE_<id>.json sits in the same folder, so names containing that prefix
     * are skipped. Every other name is parsed as a variable id, e.g. VARPAIE_12.json becomes
     * 12.json and then 12, and a non-numeric remainder throws NumberFormatException.
     */
    protected List<Integer> listVarPaieId(int infoPaieId){
        String folder=addInfoPaiePrefix(infoPaieId);
        List<Integer> res=new ArrayList<>();
        File[] files=ffManager.listFiles(folder);
        for (int i=0;i<files.length;i++){
            String tempName=files[i].getName();
            if(!tempName.contains(INFOPAIE_PREFIX)){
                res.add(Integer.parseInt(removeDotJson(removeVarPaiePrefix(tempName))));
            }
        }
        return res;
    }

    protected List<VariablePaie> listVarPaie(int infoPaieId){
        List<VariablePaie>res=new ArrayList<>();
        List<Integer>ids=listVarPaieId(infoPaieId);
        for(int i=0;i<ids.size();i++){
            res.add(getVarPaie(infoPaieId,ids.get(i)));
        }
        Collections.sort(res, new Comparator<VariablePaie>() {
            public int compare(VariablePaie varPaie1, VariablePaie varPaie2) {
                // Orders by start day. yyyyMMdd strings compare character by character in calendar
                // order and drop the time of day, so two variables on the same day fall through to
                // the id tiebreak.
                String dateString = "yyyyMMdd";
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        dateString, Locale.getDefault());
                String date1 = dateFormat.format(varPaie1.getDateDebut());
                String date2 = dateFormat.format(varPaie2.getDateDebut());
                int res=0;
                if(date1.compareTo(date2)>0) res=1;
                if(date1.compareTo(date2)<0) res=-1;
                // Same day: the lower id comes first; equal ids give 0.
                if(date1.compareTo(date2)==0) {
                    if (varPaie1.getId() > varPaie2.getId()) res=1;
                    if (varPaie1.getId() < varPaie2.getId()) res=-1;
                    }
                return res;
            }
        });
        return res;
    }

    // Update the number of varPaie in the InfoPaie object and save it in a file
    protected void updateInfoPaieData(int infoPaieId,int varPaieNb){
        // Read-modify-write: reloads the stored record so its other fields are kept, then saves it
        // back through addInfoPaie.
        InfoPaie infoPaie=getInfoPaie(infoPaieId);
        infoPaie.setVarPaieNb(varPaieNb);
        addInfoPaie(infoPaie);
    }

    // Compute the number of varPaie in the InfoPaie object
    protected void updateInfoPaie(int infoPaieId){
        List<VariablePaie> varPaies=listVarPaie(infoPaieId);
        int varPaieNb=0;
        // Adds one per loaded variable, giving the same value as varPaies.size().
        for (int i=0;i<varPaies.size();i++){
            varPaieNb++;
        }
        updateInfoPaieData(infoPaieId,varPaieNb);
    }

    /**
     * Rows 0 and 1 hold the export date and the record name, and row 2 stays blank. Row 3 holds
     * the overtime title, row 4 the column labels, and variables start at row 5 in listVarPaie
     * order. Returns the written file, or null if opening or writing it throws IOException.
     */
    public File saveInfoPaieExcel(int infoPaieId) {
        //This is where we save the saisie in an Excel format in the Download folder
        InfoPaie infoPaie = getInfoPaie(infoPaieId);
        List<VariablePaie> varPaies = listVarPaie(infoPaieId);
        // The file name comes only from the record's name, so exporting the same record twice
        // targets the same Downloads file.
        String fname = "Variables de paie_" + infoPaie.getName() + "_.xls";

        //Creating the Excel workbook and putting infoPaie properties
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("Variables de paie");
        Row firstEmptyRow=sheet.createRow(0);
        Cell labelDate=firstEmptyRow.createCell(0);
        labelDate.setCellValue("Date :");
        //The date is written to the cell as a formatted string
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date resultDate = new Date();
        String strDate = sdf.format(resultDate);
        Cell labelDate2=firstEmptyRow.createCell(1);
        labelDate2.setCellValue(strDate);

        Row secondEmptyRow=sheet.createRow(1);

        Cell InfoPaieName=secondEmptyRow.createCell(0);
        InfoPaieName.setCellValue("Nom du relevé :");

        Cell InfoPaieName2=secondEmptyRow.createCell(1);
        InfoPaieName2.setCellValue(infoPaie.getName());

        // The title cell at column 6 is merged across columns 6 to 10, spanning the five week
        // columns labelled in row 4.
        Row TitreHSRow=sheet.createRow(3);
        Cell heuresSup=TitreHSRow.createCell(6);
        heuresSup.setCellValue("Heures Supplémentaires (en heures)");
        CellUtil.setAlignment(heuresSup, wb, CellStyle.ALIGN_CENTER);

        // Merge HS cells
        sheet.addMergedRegion(new CellRangeAddress(3, 3, 6, 10));

        // Adding the variables de paie list to the sheet
        Row labelRow=sheet.createRow(4);
        Cell labelSalarie=labelRow.createCell(0);
        labelSalarie.setCellValue("Salarié(s)");
        Cell labelVarPaieName=labelRow.createCell(1);
        labelVarPaieName.setCellValue("Variables de paie");
        Cell labelDateDeb=labelRow.createCell(2);
        labelDateDeb.setCellValue("Date de début");
        Cell labelDateFin=labelRow.createCell(3);
        labelDateFin.setCellValue("Date de fin");
        Cell labelMont=labelRow.createCell(4);
        labelMont.setCellValue("Montant / Quantité");
        Cell labelComment=labelRow.createCell(5);
        labelComment.setCellValue("Commentaire");
        Cell labelHSSEM1=labelRow.createCell(6);
        labelHSSEM1.setCellValue("semaine 1");
        Cell labelHSSEM2=labelRow.createCell(7);
        labelHSSEM2.setCellValue("semaine 2");
        Cell labelHSSEM3=labelRow.createCell(8);
        labelHSSEM3.setCellValue("semaine 3");
        Cell labelHSSEM4=labelRow.createCell(9);
        labelHSSEM4.setCellValue("semaine 4");
        Cell labelHSSEM5=labelRow.createCell(10);
        labelHSSEM5.setCellValue("semaine 5");

        // Index of the next free row; the header occupies rows 0 to 4.
        int i = 5;

        for(VariablePaie varpaie:varPaies){
            Row row = sheet.createRow(i);
            i+=1;
            // toExcel fills the row's cells; which columns it writes depends on the variable's
            // category.
            varpaie.toExcel(row, wb);
        }

        //Creating the file in the folder at external storage
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fname);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            wb.write(fileOutputStream);
            // The stream is only closed on success; an exception during write leaves it open, and
            // no File is returned, so the callers send nothing.
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Writes the same two header rows as saveInfoPaieExcel but no variable rows; row 2 carries
     * only the "Rien A Signaler" text.
     */
    public File saveInfoPaieRASExcel(int infoPaieId) {
        //This is where we save the saisie in an Excel format in the Download folder
        InfoPaie infoPaie = getInfoPaie(infoPaieId);
        List<VariablePaie> varPaies = listVarPaie(infoPaieId);
        // A distinct file name keeps this export from landing on the same file as the full export
        // for the same record.
        String fname = "Variables de paie_Rien A Signaler_" + infoPaie.getName() + "_.xls";

        //Creating the Excel workbook and putting infoPaie properties
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = wb.createSheet("Variables de paie");
        Row firstEmptyRow=sheet.createRow(0);
        Cell labelDate=firstEmptyRow.createCell(0);
        labelDate.setCellValue("Date :");
        //The date is written to the cell as a formatted string
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date resultDate = new Date();
        String strDate = sdf.format(resultDate);
        Cell labelDate2=firstEmptyRow.createCell(1);
        labelDate2.setCellValue(strDate);

        Row secondEmptyRow=sheet.createRow(1);

        Cell InfoPaieName=secondEmptyRow.createCell(0);
        InfoPaieName.setCellValue("Nom du relevé :");

        Cell InfoPaieName2=secondEmptyRow.createCell(1);
        InfoPaieName2.setCellValue(infoPaie.getName());

        Row RASHSRow=sheet.createRow(2);
        Cell RAS=RASHSRow.createCell(0);
        RAS.setCellValue("Rien A Signaler");

        //Creating the file in the folder at external storage
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fname);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            wb.write(fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }
}
