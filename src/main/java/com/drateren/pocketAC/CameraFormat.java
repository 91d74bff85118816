/*
 * Holds one camera format record: an integer id, a group id, a short title, a longer title used
 * for searching, a starred flag and six numeric fields (coc, width, height, squeeze, diagonal,
 * pixelpitch). The three package-private constructors differ only in which fields they fill. Any
 * field not passed keeps its initializer below. Every field can be changed afterwards through a
 * setter that stores the value without checking it.
 */
package com.drateren.pocketAC;

public class CameraFormat {

    private int id;
    private int gid;

    private String shortname;
    private String name;


    /**
     * Only the third constructor or setStarred changes this from false.
     */
    private boolean starred = false;

    /**
     * The first and third constructors leave these six defaults in place; only the ten-argument
     * constructor replaces them.
     */
    private double coc = 0.01;
    private double width = 1;
    private double height = 1;
    private double squeeze = 1;
    private double diagonal = 29.7;
    private double pixelpitch = 0.01;

    CameraFormat(int id, String shortname, String name, int gid) {
        this.id = id;
        this.shortname = shortname;
        this.name = name;
        this.gid = gid;
    }

    CameraFormat(int id, String shortname, String name, int gid, double coc, double width, double height, double squeeze, double diagonal, double pixelpitch) {
        this.id = id;
        this.shortname = shortname;
        this.name = name;
        this.gid = gid;

        this.coc = coc;
        this.width = width;
        this.height = height;
        this.squeeze = squeeze;
        this.diagonal = diagonal;
        this.pixelpitch = pixelpitch;
    }

    CameraFormat(int id, String shortname, String name, int gid, boolean starred) {
        this.id = id;
        this.shortname = shortname;
        this.name = name;
        this.gid = gid;
        this.starred = starred;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return this.id;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    /**
     * The title is stored in shortname and the searchable title in name, so changing one leaves
     * the other as it was.
     */
    public void setTitle(String title) {
        this.shortname = title;
    }

    public String getTitle() {
        return this.shortname;
    }

    public void setSearchableTitle(String name) {
        this.name = name;
    }

    public String getSearchableTitle() {
        return this.name;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public double getCoc() {
        return coc;
    }

    public void setCoc(double coc) {
        this.coc = coc;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getSqueeze() {
        return squeeze;
    }

    public void setSqueeze(double squeeze) {
        this.squeeze = squeeze;
    }

    public double getDiagonal() {
        return diagonal;
    }

    public void setDiagonal(double diagonal) {
        this.diagonal = diagonal;
    }

    public double getPixelpitch() {
        return pixelpitch;
    }

    public void setPixelpitch(double pixelpitch) {
        this.pixelpitch = pixelpitch;
    }
}
