/*
 * Holds one report record as plain fields with matching getters and setters, so the Firebase
 * Realtime Database mapper can read and write it. @IgnoreExtraProperties lets stored records carry
 * keys that have no field here without failing the mapping. Code that creates a report can instead
 * chain the nested builder's setters and call build(), which passes the builder to the copying
 * constructor. Any field left unset keeps Java's default, null for strings and 0 for numbers.
 */
package com.drateren.pocketAC;

@com.google.firebase.database.IgnoreExtraProperties
public class FilmReport {

  /**
   * Record metadata: two long values for creation and modification, the creator's uid and
   * username, and an int visible flag. This class puts no range on any of them.
   */
  private long created;
  private String createdUid;
  private String createdUsername;
  private long modified;
  private int visible;

  /**
   * Header details of the report, each stored as free text; fps is a String too, so no number
   * check happens here.
   */
  private String title;
  private String firmware;
  private String camera;
  private String director;
  private String aspect;
  private String dp;
  private String company;
  private String lenses;
  private String fps;
  private String film;

  /**
   * Crew names, one string per role.
   */
  private String operator;
  private String firstac;
  private String secondac;
  private String loader;

  /**
   * columns is a string this class never parses; num_cam and report are plain ints with 0 as the
   * unset value.
   */
  private String resolution;
  private String notes;
  private String misc1;
  private String misc2;
  private String misc3;
  private String columns;
  private int num_cam;
  private int report;

  /**
   * The annotation only silences the unused warning; the getter still gives the mapper its report
   * property.
   */
  @SuppressWarnings("unused")
  public int getReport() {
    return report;
  }

  public void setReport(int report) {
    this.report = report;
  }

  /**
   * Fluent builder holding the same 27 fields as FilmReport. Each setter stores one value and
   * returns this, so calls chain in any order, e.g. new
   * FilmReportBuilder().setTitle(t).setNum_cam(2).build().
   */
  public static class FilmReportBuilder {
    private long created;
    private String createdUid;
    private String createdUsername;
    private long modified;
    private int visible;

    private String title;
    private String firmware;
    private String camera;
    private int report;
    private String director;
    private String aspect;
    private String dp;
    private String company;
    private String lenses;
    private String fps;
    private String film;

    private String operator;
    private String firstac;
    private String secondac;
    private String loader;

    private String resolution;
    private String notes;
    private String misc1;
    private String misc2;
    private String misc3;
    private String columns;
    private int num_cam;


    /**
     * Setting the same field twice keeps the last value; nothing is validated or trimmed.
     */
    public FilmReportBuilder setCreatedUid(String createdUid) {
      this.createdUid = createdUid;
      return this;
    }

    public FilmReportBuilder setCreatedUsername(String createdUsername) {
      this.createdUsername = createdUsername;
      return this;
    }

    public FilmReportBuilder setCreated(long created) {
      this.created = created;
      return this;
    }

    public FilmReportBuilder setModified(long modified) {
      this.modified = modified;
      return this;
    }

    public FilmReportBuilder setVisible(int visible) {
      this.visible = visible;
      return this;
    }

    public FilmReportBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public FilmReportBuilder setCamera(String camera) {
      this.camera = camera;
      return this;
    }

    public FilmReportBuilder setReport(int report) {
      this.report = report;
      return this;
    }

    public FilmReportBuilder setAspect(String aspect) {
      this.aspect = aspect;
      return this;
    }

    public FilmReportBuilder setDirector(String director) {
      this.director = director;
      return this;
    }

    public FilmReportBuilder setDp(String dp) {
      this.dp = dp;
      return this;
    }

    public FilmReportBuilder setCompany(String company) {
      this.company = company;
      return this;
    }

    public FilmReportBuilder setLenses(String lenses) {
      this.lenses = lenses;
      return this;
    }

    public FilmReportBuilder setFps(String fps) {
      this.fps = fps;
      return this;
    }

    public FilmReportBuilder setFilm(String film) {
      this.film = film;
      return this;
    }

    public FilmReportBuilder setOperator(String operator) {
      this.operator = operator;
      return this;
    }

    public FilmReportBuilder setFirstac(String firstac) {
      this.firstac = firstac;
      return this;
    }

    public FilmReportBuilder setSecondac(String secondac) {
      this.secondac = secondac;
      return this;
    }

    public FilmReportBuilder setLoader(String loader) {
      this.loader = loader;
      return this;
    }

    public FilmReportBuilder setFirmware(String firmware) {
      this.firmware = firmware;
      return this;
    }

    public FilmReportBuilder setResolution(String resolution) {
      this.resolution = resolution;
      return this;
    }

    public FilmReportBuilder setNotes(String notes) {
      this.notes = notes;
      return this;
    }

    public FilmReportBuilder setMisc1(String misc1) {
      this.misc1 = misc1;
      return this;
    }

    public FilmReportBuilder setMisc2(String misc2) {
      this.misc2 = misc2;
      return this;
    }

    public FilmReportBuilder setMisc3(String misc3) {
      this.misc3 = misc3;
      return this;
    }

    public FilmReportBuilder setColumns(String columns) {
      this.columns = columns;
      return this;
    }

    public FilmReportBuilder setNum_cam(int num_cam) {
      this.num_cam = num_cam;
      return this;
    }

    /**
     * Each call makes a new FilmReport from the builder's current values, so one builder can
     * produce several reports, and later setter calls don't change ones already built.
     */
    public FilmReport build() {
      return new FilmReport(this);
    }
  }

  /**
   * Copies all 27 builder fields one by one. A field added to both classes must also be added
   * here, or built reports will keep its default.
   */
  public FilmReport(FilmReportBuilder builder) {
    created = builder.created;
    createdUid = builder.createdUid;
    createdUsername = builder.createdUsername;
    modified = builder.modified;
    visible = builder.visible;
    title = builder.title;
    camera = builder.camera;
    report = builder.report;
    aspect = builder.aspect;
    director = builder.director;
    dp = builder.dp;
    company = builder.company;
    lenses = builder.lenses;
    fps = builder.fps;
    film = builder.film;
    operator = builder.operator;
    firstac = builder.firstac;
    secondac = builder.secondac;
    loader = builder.loader;
    firmware = builder.firmware;
    resolution = builder.resolution;
    notes = builder.notes;
    misc1 = builder.misc1;
    misc2 = builder.misc2;
    misc3 = builder.misc3;
    columns = builder.columns;
    num_cam = builder.num_cam;
  }

  /**
   * Needed by the database mapper, which creates an empty report and then fills it through the
   * setters below; it sets nothing itself.
   */
  public FilmReport() {
  }

  /**
   * Getter and setter names decide the stored key names: getNum_cam and setNum_cam map to num_cam,
   * and getFirstac maps to firstac. Renaming a pair changes which stored key it reads and writes.
   */
  public long getCreated() {
    return created;
  }

  public void setCreated(long created) {
    this.created = created;
  }

  public String getCreatedUid() {
    return createdUid;
  }

  public void setCreatedUid(String createdUid) {
    this.createdUid = createdUid;
  }

  public String getCreatedUsername() {
    return createdUsername;
  }

  public void setCreatedUsername(String createdUsername) {
    this.createdUsername = createdUsername;
  }

  public long getModified() {
    return modified;
  }

  public void setModified(long modified) {
    this.modified = modified;
  }

  /**
   * visible is an int, not a boolean, and any int is accepted.
   */
  public int getVisible() {
    return visible;
  }

  public void setVisible(int visible) {
    this.visible = visible;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getCamera() {
    return camera;
  }

  public void setCamera(String camera) {
    this.camera = camera;
  }

  @SuppressWarnings("unused")
  public String getAspect() {
    return aspect;
  }

  public void setAspect(String aspect) {
    this.aspect = aspect;
  }

  public String getDirector() {
    return director;
  }

  public void setDirector(String director) {
    this.director = director;
  }

  public String getDp() {
    return dp;
  }

  public void setDp(String dp) {
    this.dp = dp;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getLenses() {
    return lenses;
  }

  public void setLenses(String lenses) {
    this.lenses = lenses;
  }

  public String getFps() {
    return fps;
  }

  public void setFps(String fps) {
    this.fps = fps;
  }

  public String getFilm() {
    return film;
  }

  public void setFilm(String film) {
    this.film = film;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public String getFirstac() {
    return firstac;
  }

  public void setFirstac(String firstac) {

    this.firstac = firstac;

  }

  public String getSecondac() {
    return secondac;
  }

  public void setSecondac(String secondac) {
    this.secondac = secondac;
  }

  public String getLoader() {
    return loader;
  }

  public void setLoader(String loader) {
    this.loader = loader;
  }

  public String getFirmware() {
    return firmware;
  }

  public void setFirmware(String firmware) {
    this.firmware = firmware;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  @SuppressWarnings("unused")
  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  @SuppressWarnings("unused")
  public String getMisc1() {
    return misc1;
  }

  public void setMisc1(String misc1) {
    this.misc1 = misc1;
  }

  @SuppressWarnings("unused")
  public String getMisc2() {
    return misc2;
  }

  public void setMisc2(String misc2) {
    this.misc2 = misc2;
  }

  @SuppressWarnings("unused")
  public String getMisc3() {
    return misc3;
  }

  public void setMisc3(String misc3) {
    this.misc3 = misc3;
  }

  public String getColumns() {
    return columns;
  }

  public void setColumns(String columns) {
    this.columns = columns;
  }

  /**
   * Returns 0 when the count was never set, whether through the builder, the setter or the mapper.
   */
  public int getNum_cam() {
    return num_cam;
  }

  public void setNum_cam(int num_cam) {
    this.num_cam = num_cam;
  }
}
