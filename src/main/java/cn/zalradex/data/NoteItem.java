/*
 * Holds one note's fields as a plain mutable record with no checks and no derived values. The
 * first constructor fills the stored note values and leaves RemindYear, RemindMonth, RemindDay,
 * LeftDay and UptoNow at 0 and RemindHms at null. The second constructor also takes those. Each
 * getter returns its field as stored, and each setter overwrites it.
 */
package cn.zalradex.data;

public class NoteItem {
    /**
     * Both constructors assign all eleven fields from here through PromptType, so these initial
     * values never survive construction.
     */
    private int NoteId=0;
    private int UserId=0;
    private int Type=0;//备忘的类型 0 提醒 ，1记录
    private String Description=null;
    private int Status=0;//备忘的状态，0:有效，-1无效
    private String Content=null;
    private String PromptTime=null;

    private String CreateTime=null;
    private String PromptPeriod=null;
    private int  BlogId=0;
    private String PromptType=null;

    /**
     * These keep 0 after the short constructor. Nothing here computes them from PromptTime or the
     * remind fields; only a constructor or a setter supplies them.
     */
    private long LeftDay=0;
    private long UptoNow=0;
    /**
     * The year, month and day hold whatever numbers are passed, with no range check, so month
     * numbering is up to the caller.
     */
    private int  RemindYear;
    private int  RemindMonth;
    private int  RemindDay;
    private String RemindHms;
    /**
     * The parameter order differs from the field order: content comes before description, then
     * three time strings, with type, status and blogid last. The adjacent String parameters can be
     * swapped without any compile error.
     */
    public NoteItem(int noteId, int userId,String content,String description, String createTime,String promptTime,String promptPeriod, String promptType,int type,int status,int blogid)
    {
        this.NoteId = noteId;
        this.UserId = userId;
        this.Type=type;
        this.Status=status;
        this.Content=content;

        this.CreateTime=createTime;
        this.PromptTime=promptTime;
        this.PromptPeriod=promptPeriod;
        this.PromptType=promptType;
        this.Description=description;
        this.BlogId=blogid;
    }

    /**
     * Takes the same first eleven parameters as the short constructor. It then takes the three
     * remind date parts, the time string, and the two longs, with leftDay before uptonow.
     */
    public NoteItem(int noteId, int userId,
                    String content, String description, String createTime,
                    String promptTime, String promptPeriod, String promptType,
                    int type, int status, int blogid, int remind_year,
                    int remind_month, int remind_day, String remind_hms,long leftDay,long uptonow) {
        this.NoteId = noteId;
        this.UserId = userId;
        this.Type=type;
        this.Status=status;
        this.Content=content;

        this.CreateTime=createTime;
        this.PromptTime=promptTime;
        this.PromptPeriod=promptPeriod;
        this.PromptType=promptType;
        this.Description=description;
        this.BlogId=blogid;
        this.RemindYear=remind_year;
        this.RemindMonth=remind_month;
        this.RemindDay=remind_day;
        this.RemindHms=remind_hms;
        this.LeftDay=leftDay;
        this.UptoNow=uptonow;
    }

    public String getPromptTime() {
        return PromptTime;
    }

    public void setPromptTime(String promptTime) {
        this.PromptTime = promptTime;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }
    public void setNoteId(int noteId) {
        this.NoteId = noteId;
    }

    public int getNoteId() {
        return NoteId;
    }

    /**
     * Status and Type accept any int; the values noted on the fields are not enforced.
     */
    public int getStatus(){return this.Status;}

    public void setStatus(int status){this.Status=status;}
    public int getType(){return this.Type;}
    public void setType(int type){this.Type=type;}

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getBlogId() {
        return BlogId;
    }
    public void setBlogId(int blogId) {
        BlogId = blogId;
    }

    public String getPromptType() {
        return PromptType;
    }

    public void setPromptType(String promptType) {
        PromptType = promptType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setRemindMonth(int remindMonth) {
        RemindMonth = remindMonth;
    }
    public int getRemindMonth() {
        return RemindMonth;
    }

    public void setRemindDay(int remindDay) {
        RemindDay = remindDay;
    }
    public int getRemindDay() {
        return RemindDay;
    }

    public void setRemindYear(int remindYear) {
        RemindYear = remindYear;
    }
    public int getRemindYear() {
        return RemindYear;
    }

    /**
     * Stores the argument unchanged; changing the remind date does not update LeftDay.
     */
    public void setLeftDay(long nextday) {
        LeftDay = nextday;
    }
    public long getLeftDay() {
        return LeftDay;
    }

    public void setUptoNow(long uptonow) {
        UptoNow = uptonow;
    }
    public long getUptoNow() {
        return UptoNow;
    }

    public void setRemindHms(String remindHms) {
        RemindHms = remindHms;
    }
    public String getRemindHms() {
        return RemindHms;
    }


    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String replyTime) {
        CreateTime = replyTime;
    }

    public String getPromptPeriod() {
            return PromptPeriod;
        }

    public void setPromptPeriod(String head) {
            PromptPeriod = head;
        }

}
