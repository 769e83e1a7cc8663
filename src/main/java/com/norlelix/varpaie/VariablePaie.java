/*
 * Holds one pay variable and writes it as a spreadsheet row. Its fields are what Gson writes to
 * and reads from VARPAIE_<id>.json, so renaming a field changes the stored key. VarPaieManager
 * sorts instances by start date and then id, and calls toExcel once per row. varPaieCat chooses
 * the row layout: 3 for an amount, 4 for weekly overtime, and any other value for a date range.
 */
package com.norlelix.varpaie;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

class VariablePaie {
    int id = 0;
    String varPaieType = "";
    /**
     * Both dates default to the moment of construction until a setter or Gson replaces them.
     */
    Date dateDebut=new Date();
    Date dateFin=new Date();
    String comment = "";
    String employee = "";
    /**
     * Overtime hours for up to five weeks; for category 4, toExcel writes each one to columns 6 to
     * 10 and their sum to column 4.
     */
    float heureSupSem1 = 0.0f;
    float heureSupSem2 = 0.0f;
    float heureSupSem3 = 0.0f;
    float heureSupSem4 = 0.0f;
    float heureSupSem5 = 0.0f;
    float montantPrime = 0.0f;
    /**
     * The default of -1 matches neither 3 nor 4, so a variable with no category set uses the
     * date-range layout.
     */
    int varPaieCat=-1;

    public int getId() {
        return id;
    }

    public Date getDateDebut() {
        return dateDebut;
    }

    public Date getDateFin() {
        return dateFin;
    }

    public String getVarPaieType() {
        return varPaieType;
    }

    public String getComment() {
        return comment;
    }

    public String getEmployee() {
        return employee;
    }

    public float getHeureSupSem1() {
        return this.heureSupSem1;
    }

    public float getHeureSupSem2() {
        return this.heureSupSem2;
    }

    public float getHeureSupSem3() {
        return this.heureSupSem3;
    }

    public float getHeureSupSem4() {
        return this.heureSupSem4;
    }

    public float getHeureSupSem5() {
        return this.heureSupSem5;
    }

    public float getMontantPrime() {
        return this.montantPrime;
    }

    public int getVarPaieCat() {
        return varPaieCat;
    }

    public void setId(int id) {
    this.id=id;
    }

    public void setDateDebut(Date date) {
        this.dateDebut = date;
    }

    public void setDateFin(Date date) {
        this.dateFin=date;
    }

    public void setVarPaieType(String varPaieType) {
        this.varPaieType = varPaieType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public void setHeureSupSem1(float heureSupSem1) {
        this.heureSupSem1 = heureSupSem1;
    }
    public void setHeureSupSem2(float heureSupSem2) {
        this.heureSupSem2 = heureSupSem2;
    }
    public void setHeureSupSem3(float heureSupSem3) {
        this.heureSupSem3 = heureSupSem3;
    }
    public void setHeureSupSem4(float heureSupSem4) {
        this.heureSupSem4 = heureSupSem4;
    }
    public void setHeureSupSem5(float heureSupSem5) {
        this.heureSupSem5 = heureSupSem5;
    }

    public void setMontantPrime(float montantPrime) {
        this.montantPrime = montantPrime;
    }

    public void setVarPaieCat(int varPaieCat) {this.varPaieCat=varPaieCat;}

    @Override
    public String toString() {
        return "VarPaie [id=" + id + ", dateDebut=" + dateDebut + ", dateFin=" + dateFin + ", varPaieType="
                + varPaieType + ", employee=" + employee + ", montantPrime=" + montantPrime + ", comment=" + comment + ", heureSupSem1=" + heureSupSem1 + ", heureSupSem2=" + heureSupSem2 + ", heureSupSem3=" + heureSupSem3 + ", heureSupSem4=" + heureSupSem4 + ", heureSupSem5=" + heureSupSem5 + "]";
    }


    /**
     * Columns 0, 1 and 5 are always written, and columns 2 to 4 are filled per category; category
     * 4 also fills columns 6 to 10. A new cell style is created on each call, so each exported row
     * adds one style to the workbook.
     */
    public void toExcel(Row row, Workbook wb){

        // Line breaks in the comment become spaces so the cell text stays on one line.
        String commentOK = this.comment.replace('\n',' ');
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateDeb = sdf.format(this.dateDebut);
        String dateFin = sdf.format(this.dateFin);

        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // Formats with the default locale, e.g. 3.5 prints as 3,5 under a French locale and as 3.5
        // under an English one.
        String montantFormate=NumberFormat.getInstance().format(this.montantPrime);
        // Total of the five weeks, e.g. 1.5 + 2 + 0 + 0 + 0 gives 3.5, shown with an " H" suffix.
        String heuresFormate=NumberFormat.getInstance().format(this.heureSupSem1+this.heureSupSem2+this.heureSupSem3+this.heureSupSem4+this.heureSupSem5);
        CellStyle rightStyle = wb.createCellStyle();
        rightStyle.setAlignment(CellStyle.ALIGN_RIGHT);


        Cell employee=row.createCell(0);
        employee.setCellValue(this.employee);
        Cell VarPaie=row.createCell(1);
        VarPaie.setCellValue(this.varPaieType);
        // Amount layout: start date, blank end date, and the amount with a euro sign.
        if(this.varPaieCat==3) {
            Cell dateDebut = row.createCell(2);
            dateDebut.setCellValue(dateDeb);
            dateDebut.setCellStyle(rightStyle);
            Cell dateFinale = row.createCell(3);
            dateFinale.setCellValue(" ");
            Cell montant = row.createCell(4);
            montant.setCellValue(montantFormate + " €");
            montant.setCellStyle(rightStyle);
        }
            else if(this.varPaieCat==4){
            Cell dateDebut = row.createCell(2);
            dateDebut.setCellValue(" ");
            Cell dateFinale = row.createCell(3);
            dateFinale.setCellValue(" ");
            Cell montant = row.createCell(4);
            montant.setCellValue(heuresFormate + " H");
            montant.setCellStyle(rightStyle);
            Cell HSSEM1 = row.createCell(6);
            HSSEM1.setCellValue(heureSupSem1);
            Cell HSSEM2 = row.createCell(7);
            HSSEM2.setCellValue(heureSupSem2);
            Cell HSSEM3 = row.createCell(8);
            HSSEM3.setCellValue(heureSupSem3);
            Cell HSSEM4 = row.createCell(9);
            HSSEM4.setCellValue(heureSupSem4);
            Cell HSSEM5 = row.createCell(10);
            HSSEM5.setCellValue(heureSupSem5);
        }
            else{
            Cell dateDebut = row.createCell(2);
            dateDebut.setCellValue(dateDeb);
            dateDebut.setCellStyle(rightStyle);
            Cell dateFinale = row.createCell(3);
            dateFinale.setCellValue(dateFin);
            dateFinale.setCellStyle(rightStyle);
            Cell montant = row.createCell(4);
            montant.setCellValue(" ");
        }
        // Written after every branch, so the comment always lands in column 5.
        Cell commentaire=row.createCell(5);
        commentaire.setCellValue(commentOK);
        commentaire.setCellStyle(rightStyle);
    }

}
