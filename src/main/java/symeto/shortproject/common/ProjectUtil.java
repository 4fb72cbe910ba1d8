/*
 * Builds display strings for the current project, which it reads from Global.getProject() on each
 * call. Edition titles combine the Saver's edition number, its modification time and its modified
 * flag. Begin and end dates go through the inherited MyDateFormat formatters, with isForPdf passed
 * along. checkExceedEstimate compares the project's span in calendar days with its estimated
 * duration.
 */
package symeto.shortproject.common;

import symeto.shortproject.R;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Saver;
import symeto.shortproject.root.Global;

public class ProjectUtil extends MyDateFormat
{
    /**
     * Passed to fullTimeString and timeStringNoYear so that dates can be formatted for PDF output.
     */
    private boolean isForPdf;
    
    public ProjectUtil(boolean isForPdf_)
    {
        isForPdf = isForPdf_;
    }

    private Project getProject()
    {
        return Global.getProject();
    }
    
    /**
     * Static: formats R.string.short_edition_text with the edition number and
     * minuteDate(derModif_), using Global's resources rather than an instance.
     */
    public static String getShortEditionTitle(MyDateFormat df_, int edNumber_, int derModif_)
    {
        String dateStr = MyDateFormat.minuteDate(derModif_);
        int resId = R.string.short_edition_text;
        return Global.getResources().getString(resId, new Object[]{edNumber_, dateStr});
    }
    
    /**
     * Edition 0 returns only the prefix and the initial-edition text, with no modified mark.
     * Example: with a prefix, edition 3, no date and unsaved changes, the result is tr(edition) +
     * " 3 (" + tr(modified) + ")".
     */
    public String getCurrentEditionTitle(boolean withPrefix_, boolean withDerModif_)
    {
        Saver sf = getProject().getSaver();
        
        int ed = sf.getEditionParameter();
        String pref = (withPrefix_ ? tr(R.string.edition) + " " : "");
        if (ed == 0)
            return pref + "(" + tr(R.string.initing_edition) + ")";
        
        String rtn;
        if (withDerModif_)
        {
            String dateStr = MyDateFormat.minuteDate(sf.getTimeModif());
            int resId = R.string.short_edition_text;
            rtn = pref + res.getString(resId, new Object[]{ed, dateStr});
        }
        else
            rtn = pref + ed;

        if (sf.isModified())
            rtn += " (" + tr(R.string.modified) + ")";
            
        return rtn ;
    }
    
    /**
     * Donne le nom étendu utilisé pour l'enregistrement.
     *
     * @return La chaine de caractères comprenant le nom et la version.
     */
    public String getExtendedName()
    {
        Saver sf = getProject().getSaver();
        return sf.getExtendedNameForSave();
    }
    
    /****************************************************************************
    
        Project Begin/Done
        
    ****************************************************************************/
    
    public String getProjectBeginString()
    {
        int date = getProject().getProjectBegin();
        
        return fullTimeString(date, true, isForPdf);
    }
    
    public String getTitledProjectBeginString()
    {
        return tr(R.string.begin) + "  " + getProjectBeginString();
    }
    
    public String getEndString(boolean isEssential_)
    {
        // true asks for the end of the items passed as essential, false for the total end; the
        // title below picks its label the same way.
        int date = getProject().getEndDate(isEssential_);
        return timeStringNoYear(date, false, isForPdf);
    }
    
    public String getTitledEndString(boolean isEssential_)
    {
        int stringRes = R.string.total_end;
        if (isEssential_) stringRes = R.string.ess_end;
        return tr(stringRes) + "  " + getEndString(isEssential_);
    }
    
    /**
     * Both ends fall on the same value, so one end date is enough to show.
     */
    public boolean hasOneEndDate()
    {
        int value1 = getProject().getEndDate(true);
        int value2 = getProject().getEndDate(false);
        return value1 == value2;
    }
    
    /****************************************************************************
    
        Estimation & Format temporel
        
    ****************************************************************************/
    
    // Nombre de jours calendaires entre le début du projet et la fin totale
    private int getTotalDays()
    {
        int endDate = getProject().getEndDate(false);
        // Each date is divided before subtracting, so partial days count and both ends are
        // included: a begin on day 10 and an end on day 11 give 11-10+1 = 2.
        return endDate/Shared.MINUTES_IN_DAY - getProject().getProjectBegin()/Shared.MINUTES_IN_DAY + 1;
    }
    
    /**
     * Only a strictly longer span counts: with an estimate of 5, a span of 5 days gives false and
     * 6 gives true.
     */
    public boolean checkExceedEstimate()
    {
        if (getTotalDays() > getProject().getProjectData().getEstDuration())
            return true;
        else
            return false;
    }

}
