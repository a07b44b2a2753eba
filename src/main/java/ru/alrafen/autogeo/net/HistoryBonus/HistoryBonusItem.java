package ru.alrafen.autogeo.net.HistoryBonus;

/**
 * <code><pre>
 * CLASS:
 *  Операция бонусной программы: дата (dd-MM-yyyy), комментарий, тип операции и число баллов
 *  (строкой, со знаком).
 * </pre></code>
 */
public class HistoryBonusItem {

    private String date;
    private String comment;
    private String typeOp;
    private String count;

    public HistoryBonusItem(String date, String comment, String typeOp, String count) {
        this.date = date;
        this.comment = comment;
        this.typeOp = typeOp;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getTypeOp() {
        return typeOp;
    }

    public String getCount() {
        return count;
    }
}
