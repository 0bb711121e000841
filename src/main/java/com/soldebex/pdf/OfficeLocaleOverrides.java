/*
 * Exposes a flat set of named text entries, kept in the dictionary dict inherited from
 * ConversionOptions, as getter and setter pairs for accounting, currency, date, number,
 * percentage, text, time and time span formats. Each getter looks up its own literal key and falls
 * back to an empty string, and each setter writes the same key through the inherited putText and
 * returns the object so calls can be chained. An instance is built empty or from a JSON string
 * handed to the parent, and getHandle exposes the dictionary's native handle to code in the same
 * package.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

/**
 * All storage and the two constructors' real work live in ConversionOptions; this class only binds
 * method names to key strings, so adding a format means adding one getter and one setter that
 * share a key.
 */
public class OfficeLocaleOverrides extends ConversionOptions {
    /**
     * The empty body adds nothing of its own; Java still runs the ConversionOptions no-argument
     * constructor first, and any setup of dict comes from the parent.
     */
    public OfficeLocaleOverrides() throws PDFNetException {
    }

    /**
     * Returns the native handle of dict rather than anything of its own, and is final and
     * package-private, so subclasses cannot redirect it and only classes in com.soldebex.pdf can
     * call it; PrintToPdfModule.printToPdf shows the same kind of handle being passed straight
     * into native code.
     */
    @Override
    final long getHandle() {
    	return dict.__GetHandle();
    }

    /**
     * Two checks guard the lookup: a Java null from findObj when the key is absent, and isNull
     * when the entry holds a null object; both yield "" instead of throwing, so an empty result
     * alone does not tell the caller whether the key was ever set.
     */
    public String getAccountingFormat1() throws PDFNetException {
        // The literal here must match the one in setAccountingFormat1 exactly; the round trip
        // setAccountingFormat1("x") followed by getAccountingFormat1() reads back that entry only
        // because both use "AccountingFormat1".
        Obj obj = dict.findObj("AccountingFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat2() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat3() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat4() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat4");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat5() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat5");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat6() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat6");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Accounting slots 1 through 8 are separate keys with no fallback between them: if only
     * AccountingFormat1 is set, getAccountingFormat7 still finds nothing and returns "".
     */
    public String getAccountingFormat7() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat7");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getAccountingFormat8() throws PDFNetException {
        Obj obj = dict.findObj("AccountingFormat8");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Currency formats follow the same missing-or-null rule as the accounting getters but have
     * four slots, CurrencyFormat1 to CurrencyFormat4; no method here reads a fifth currency key.
     */
    public String getCurrencyFormat1() throws PDFNetException {
        Obj obj = dict.findObj("CurrencyFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getCurrencyFormat2() throws PDFNetException {
        Obj obj = dict.findObj("CurrencyFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getCurrencyFormat3() throws PDFNetException {
        Obj obj = dict.findObj("CurrencyFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getCurrencyFormat4() throws PDFNetException {
        Obj obj = dict.findObj("CurrencyFormat4");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Date, time and time span formats each come in numbered slots (four, four and three) that are
     * read independently in the same way.
     */
    public String getDateFormat1() throws PDFNetException {
        Obj obj = dict.findObj("DateFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getDateFormat2() throws PDFNetException {
        Obj obj = dict.findObj("DateFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getDateFormat3() throws PDFNetException {
        Obj obj = dict.findObj("DateFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getDateFormat4() throws PDFNetException {
        Obj obj = dict.findObj("DateFormat4");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * The key is spelled "DatetTimeFormat", matching the method name and setDatetTimeFormat below;
     * renaming it in one place only would leave the getter reading a key the setter never writes.
     */
    public String getDatetTimeFormat() throws PDFNetException {
        Obj obj = dict.findObj("DatetTimeFormat");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Fixed number formats occupy four slots; as with every getter, getAsPDFText is called only
     * after both null checks pass, because the && short-circuits, so an absent entry never reaches
     * it.
     */
    public String getFixedNumberFormat1() throws PDFNetException {
        Obj obj = dict.findObj("FixedNumberFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getFixedNumberFormat2() throws PDFNetException {
        Obj obj = dict.findObj("FixedNumberFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getFixedNumberFormat3() throws PDFNetException {
        Obj obj = dict.findObj("FixedNumberFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getFixedNumberFormat4() throws PDFNetException {
        Obj obj = dict.findObj("FixedNumberFormat4");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Fraction, percentage and scientific number formats each have exactly two slots.
     */
    public String getFractionNumberFormat1() throws PDFNetException {
        Obj obj = dict.findObj("FractionNumberFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getFractionNumberFormat2() throws PDFNetException {
        Obj obj = dict.findObj("FractionNumberFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getPercentageFormat1() throws PDFNetException {
        Obj obj = dict.findObj("PercentageFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getPercentageFormat2() throws PDFNetException {
        Obj obj = dict.findObj("PercentageFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getScientificNumberFormat1() throws PDFNetException {
        Obj obj = dict.findObj("ScientificNumberFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getScientificNumberFormat2() throws PDFNetException {
        Obj obj = dict.findObj("ScientificNumberFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * TextFormat is a single unnumbered key, so there is one getter and one setter for it.
     */
    public String getTextFormat() throws PDFNetException {
        Obj obj = dict.findObj("TextFormat");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeFormat1() throws PDFNetException {
        Obj obj = dict.findObj("TimeFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeFormat2() throws PDFNetException {
        Obj obj = dict.findObj("TimeFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeFormat3() throws PDFNetException {
        Obj obj = dict.findObj("TimeFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeFormat4() throws PDFNetException {
        Obj obj = dict.findObj("TimeFormat4");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * Time span formats stop at TimeSpanFormat3, one fewer slot than the time formats above.
     */
    public String getTimeSpanFormat1() throws PDFNetException {
        Obj obj = dict.findObj("TimeSpanFormat1");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeSpanFormat2() throws PDFNetException {
        Obj obj = dict.findObj("TimeSpanFormat2");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    public String getTimeSpanFormat3() throws PDFNetException {
        Obj obj = dict.findObj("TimeSpanFormat3");
        return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
    }

    /**
     * The setter does no checking of its argument and hands it to the inherited putText under the
     * same key its getter reads; if putText throws PDFNetException, return this is never reached,
     * so a chained call sequence stops at the failing setter.
     */
    public OfficeLocaleOverrides setAccountingFormat1(String format) throws PDFNetException {
        putText("AccountingFormat1", format);
        // Returning this allows chaining, for example new
        // OfficeLocaleOverrides().setDateFormat1(d).setTimeFormat1(t) yields one object with both
        // keys written.
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat2(String format) throws PDFNetException {
        putText("AccountingFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat3(String format) throws PDFNetException {
        putText("AccountingFormat3", format);
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat4(String format) throws PDFNetException {
        putText("AccountingFormat4", format);
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat5(String format) throws PDFNetException {
        putText("AccountingFormat5", format);
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat6(String format) throws PDFNetException {
        putText("AccountingFormat6", format);
        return this;
    }

    public OfficeLocaleOverrides setAccountingFormat7(String format) throws PDFNetException {
        putText("AccountingFormat7", format);
        return this;
    }

    /**
     * Each numbered setter writes only its own key; setAccountingFormat8 leaves slots 1 to 7 as
     * they were.
     */
    public OfficeLocaleOverrides setAccountingFormat8(String format) throws PDFNetException {
        putText("AccountingFormat8", format);
        return this;
    }

    public OfficeLocaleOverrides setCurrencyFormat1(String format) throws PDFNetException {
        putText("CurrencyFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setCurrencyFormat2(String format) throws PDFNetException {
        putText("CurrencyFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setCurrencyFormat3(String format) throws PDFNetException {
        putText("CurrencyFormat3", format);
        return this;
    }

    public OfficeLocaleOverrides setCurrencyFormat4(String format) throws PDFNetException {
        putText("CurrencyFormat4", format);
        return this;
    }

    public OfficeLocaleOverrides setDateFormat1(String format) throws PDFNetException {
        putText("DateFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setDateFormat2(String format) throws PDFNetException {
        putText("DateFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setDateFormat3(String format) throws PDFNetException {
        putText("DateFormat3", format);
        return this;
    }

    public OfficeLocaleOverrides setDateFormat4(String format) throws PDFNetException {
        putText("DateFormat4", format);
        return this;
    }

    public OfficeLocaleOverrides setDatetTimeFormat(String format) throws PDFNetException {
        putText("DatetTimeFormat", format);
        return this;
    }

    public OfficeLocaleOverrides setFixedNumberFormat1(String format) throws PDFNetException {
        putText("FixedNumberFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setFixedNumberFormat2(String format) throws PDFNetException {
        putText("FixedNumberFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setFixedNumberFormat3(String format) throws PDFNetException {
        putText("FixedNumberFormat3", format);
        return this;
    }

    public OfficeLocaleOverrides setFixedNumberFormat4(String format) throws PDFNetException {
        putText("FixedNumberFormat4", format);
        return this;
    }

    public OfficeLocaleOverrides setFractionNumberFormat1(String format) throws PDFNetException {
        putText("FractionNumberFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setFractionNumberFormat2(String format) throws PDFNetException {
        putText("FractionNumberFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setPercentageFormat1(String format) throws PDFNetException {
        putText("PercentageFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setPercentageFormat2(String format) throws PDFNetException {
        putText("PercentageFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setScientificNumberFormat1(String format) throws PDFNetException {
        putText("ScientificNumberFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setScientificNumberFormat2(String format) throws PDFNetException {
        putText("ScientificNumberFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setTextFormat(String format) throws PDFNetException {
        putText("TextFormat", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeFormat1(String format) throws PDFNetException {
        putText("TimeFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeFormat2(String format) throws PDFNetException {
        putText("TimeFormat2", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeFormat3(String format) throws PDFNetException {
        putText("TimeFormat3", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeFormat4(String format) throws PDFNetException {
        putText("TimeFormat4", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeSpanFormat1(String format) throws PDFNetException {
        putText("TimeSpanFormat1", format);
        return this;
    }

    public OfficeLocaleOverrides setTimeSpanFormat2(String format) throws PDFNetException {
        putText("TimeSpanFormat2", format);
        return this;
    }

    /**
     * The setters cover the same 35 keys as the getters, one for one, so every key a getter reads
     * has exactly one method that writes it.
     */
    public OfficeLocaleOverrides setTimeSpanFormat3(String format) throws PDFNetException {
        putText("TimeSpanFormat3", format);
        return this;
    }

    
    
    /**
     * Delegates entirely to the ConversionOptions string constructor; the getters then report
     * whatever entries that constructor leaves in dict, falling back to "" for any key it did not
     * supply.
     */
    public OfficeLocaleOverrides(String json) throws PDFNetException {
    	super(json);
    }
    

}
