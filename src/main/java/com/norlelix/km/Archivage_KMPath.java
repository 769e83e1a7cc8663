/*
 * Holds one archive: its label, path count, total distance, a sent flag, a modified flag and a
 * default name. commit stores the whole object as a JSON string in the "object" column of the
 * "archivage" row with a matching id. The constructor gives a new archive the current month name
 * and year as its label.
 */
package com.norlelix.km;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

public class Archivage_KMPath {

    /**
     * Stays -1 until setId assigns an id; commit uses this value in its WHERE clause.
     */
    int id = -1;
    String label = "new archivage";
    int nb_path = 0;
    double sum_distance = 0;
    boolean send = false;
    boolean isModify  = false;
    String defaultName = "";

    /**
     * Static, so Gson leaves it out of the JSON that commit stores.
     */
    private static Gson gson = new Gson();

    public Archivage_KMPath() {

        Calendar cal = Calendar.getInstance();

        String month_name = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

        String label_part1 = month_name + " " + cal.get(Calendar.YEAR);
        // Upper-cases the first letter, since some locales give month names in lower case.
        String label_part2 = label_part1.substring(0, 1).toUpperCase() + label_part1.substring(1);

        label = label_part2;
    }

    public int getId(){

        return id;
    }

    public void setId(int arkId){

        this.id = arkId;
    }

    public String getLabel(){

        return label;
    }

    public void setLabel(String arkLabel){

        this.label = arkLabel;
    }

    public int getNb_path(){

        return nb_path;
    }

    public void setNb_path(int p){

        this.nb_path = p;
    }

    public double getSum_distance(){
        return sum_distance;
    }

    public void setSum_distance(double sd){

        this.sum_distance = sd;
    }

    public boolean getSend(){

        return send;
    }

    public void setSend(boolean send){

        this.send = send;
    }

    public boolean getIsModify(){

        return isModify;
    }

    public void setIsModify(boolean bo){

        this.isModify = bo;
    }

    public String getDefaultName(){
        return defaultName;
    }

    public void setDefaultName(String bo){

        this.defaultName = bo;
    }

    public void commit(Database_IK db_ik)
    {
        String json = gson.toJson(this);

        ContentValues cv = new ContentValues();

        cv.put("object", json);

        SQLiteDatabase db_crud = db_ik.getReadableDatabase();

        // Only updates: if no row has this id, nothing is written and no row is inserted.
        db_crud.update("archivage", cv, "id = "+id, null);
    }
}
