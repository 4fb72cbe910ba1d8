/*
 * Builds the text detail sections of the PDF, one per item and one for the project, as label and
 * value lines, typed sub-entries and free text, through PdfDetailsBase. Each section opens with
 * startDetails(title) and closes with finishDetails(). The private DataPage constructor lets the
 * static counters run the same layout and read getPagesNumber(), while the UserDocument
 * constructor is used for output. Item sections read everything through one shared ItemUtil that
 * is pointed at each item in turn, and the project section reads the global project data.
 */
package symeto.shortproject.pdfv3;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.ProjectUtil;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.model.CalData;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.pdflib.DataPage;
import symeto.shortproject.pdflib.PdfDetailsBase;
import symeto.shortproject.pdflib.UserDocument;
import symeto.shortproject.root.Global;

class PdfDetails extends PdfDetailsBase
{
   /**
    * To be used internally
    */
   private PdfDetails( DataPage dataPage )
   {
       super( dataPage );
   }

   /**
    * Used by top layers
    */
   PdfDetails( UserDocument udoc )
   {
      super( udoc );
   }

   static int getItemsDetailsPageCount( DataPage dataPage, Item[] items )
   {
      int totalPages = 0;
      // A throwaway instance lays out every item in turn; the sum adds the value of
      // getPagesNumber() read right after each item's section.
      PdfDetails details = new PdfDetails( dataPage );
      for ( Item item : items )
      {
         details.addItemDetails( item );
         totalPages += details.getPagesNumber();
      }
      return totalPages;
   }

   static int getProjectPagesCount( DataPage dataPage )
   {
      PdfDetails details = new PdfDetails( dataPage );
      details.addProjectDetails();
      return details.getPagesNumber();
   }

   /**
    * One ItemUtil is shared by all sections, so setItem must be called before any of its getters
    * in each section.
    */
   private ItemUtil itemUtil = new ItemUtil( true );

   void addItemsDetails( Item[] itemsList )
   {
      for ( Item item : itemsList )
         addItemDetails( item );
   }

   private void addItemDetails( Item item )
   {
      // All later itemUtil getters in this method read the item set here.
      itemUtil.setItem( item );
      String checkedName = itemUtil.getCheckedName();
      // The section title is the item title, a space, then the checked name, which is also printed
      // on the Name line.
      String title = itemUtil.getItemTitle() + ' ' + checkedName;
      startDetails( title );

      // Name
      addLongStandardLine( R.string.name, checkedName );

      // Type
      addStandardLine( R.string.type, itemUtil.getTypeString(), false );

      // Duration : only for tasks
      if ( item.isTask() )
         addStandardLine( R.string.duration, itemUtil.getDurationString(), false );

      // Parent group
      if ( item.hasGroup() )
         addStandardLine( R.string.member_group, itemUtil.getParentGroupName(), false );

      // Begin
      addStandardLine( itemUtil.getDateLabelId(true), itemUtil.getBeginString(), item.isFixedBegin() );

      // Item end - not for events
      if ( !item.isEvent() )
         addStandardLine( R.string.end, itemUtil.getItemEndString(), item.isFixedEnd() );

      // Margins - only for essential items
      if ( item.isEssential() )
         addStandardLine( R.string.margins, itemUtil.getMarginsString(), false );


      // Workload and realization ratio - only for tasks
      if ( item.isTask() )
      {
         // A null workload or ratio string leaves that line out entirely.
         String workLoadString = itemUtil.getWorkLoadString();
         if ( workLoadString != null )
            addStandardLine( R.string.workload, workLoadString, false );
         String ratioString = itemUtil.getRatioString();
         if ( ratioString != null )
            addStandardLine( R.string.realiz_ratio, ratioString, false );
      }

      // Group members - only for groups
      if ( item.isGroup() )
      {
         ArrayList<IntString> members = itemUtil.getMembersPairs();
         int nbMembers = members.size();
         // With no members the localized "none" text is shown instead of 0, and the loop below
         // adds no entries.
         addStandardLine( R.string.group_members, nbMembers == 0 ? res.getString(R.string.none) : Integer.toString(nbMembers), false );
         // Each member's key is passed as the type code, so the entry is drawn as that member's
         // type.
         for ( IntString member : members )
            addTypedText( member.value, member.key );
      }

      addNotEmptyStandardLine( R.string.respon, item.getRespon() );

      addNotEmptyBlaBla( R.string.content, item.getContent() );

      // Wkd links table
      ArrayList<ItemUtil.LinkDesc> links = itemUtil.getWkdLinksDescs();
      // A null or empty list skips both the count header and the entries; otherwise the header
      // shows the number of links.
      if ( (links != null) && !links.isEmpty() )
      {
         addStandardLine( R.string.wkd_links, Integer.toString(links.size()), false );
         for ( ItemUtil.LinkDesc desc : links )
            addTypedText( desc.getTrailedName(), desc.getPredExtType() );
      }

      // Elapsed table
      links = itemUtil.getElpsLinksDescs();
      // The same variable is reused for the elapsed links, with the same null or empty rule as
      // above.
      if ( (links != null) && !links.isEmpty() )
      {
         addStandardLine( R.string.elps_links, Integer.toString(links.size()), false );
         for ( ItemUtil.LinkDesc desc : links )
            addTypedText( desc.getTrailedName(), desc.getPredExtType() );
      }

      // A negative count means the successors could not be computed and prints the failure
      // message; zero prints nothing.
      int nbSuccs = itemUtil.getSuccsCount();
      if ( nbSuccs < 0 )
         addStandardLine( R.string.successors, res.getString(R.string.succ_compute_failure), false );
      else if ( nbSuccs > 0 )
      {
         ArrayList<IntString> succs = itemUtil.getSuccsStrings();
         if ( (succs != null) && !succs.isEmpty() )
         {
            // The header count comes from the size of the returned list, not from nbSuccs.
            addStandardLine( R.string.successors, Integer.toString(succs.size()), false );
            for ( IntString succ : succs )
               addTypedText( succ.value, succ.key );
         }
      }

      // Closes the section opened by startDetails above.
      finishDetails();
   }


   void addProjectDetails()
   {
      Project project = Global.getProject();
      ProjectData projectData = project.getProjectData();
      ProjectUtil projectUtil = new ProjectUtil( true );
      CalUtil calUtil = new CalUtil();

      // The static variant checks the project name, because the shared itemUtil is set only to
      // items.
      String checkedName = ItemUtil.getCheckedName( projectData.getName() );
      String title = res.getString(R.string.project) + ' ' + checkedName;
      startDetails( title );

      // Name
      addLongStandardLine( R.string.name, checkedName );

      // Edition (and revision)
      addStandardLine( R.string.edition, projectUtil.getCurrentEditionTitle( false, true ), false );

      // Beginning
      addStandardLine( R.string.begin, projectUtil.getProjectBeginString(), false );

      // End
      if ( projectUtil.hasOneEndDate() )
         addStandardLine( R.string.end, projectUtil.getEndString(true), false );
      else
      {
         // When the project does not have one end date, two lines are shown: getEndString(true)
         // under ess_end and getEndString(false) under total_end.
         addStandardLine( R.string.ess_end, projectUtil.getEndString(true), false );
         addStandardLine( R.string.total_end, projectUtil.getEndString(false), false );
      }

      // Estimated duration
      addStandardLine( R.string.est_dur, Integer.toString(projectData.getEstDuration()) + ' ' + itemUtil.tr(R.string.days), false );

      // Warning
      if ( projectUtil.checkExceedEstimate() )
         addStandardLine( R.string.warning, projectUtil.tr(R.string.project_exceed), false );

      // Content (not empty)
      addNotEmptyBlaBla( R.string.content, projectData.getContent() );

      /**
       * Calendar informations
       */
      // Rest week days
      addLongStandardLine( R.string.rest_weekdays, calUtil.restWeekDaysString( projectData.getDayFlags() ) );

      // Report type
      addStandardLine( R.string.annual_report_type, calUtil.reportTextString(projectData), false );

      // A header line is added whenever the type changes from the previous pair; starting at -1
      // gives the first pair a header unless its type is -1. Example: types A, A, B, A produce
      // headers A, B, A.
      int currentType = -1;
      for ( IntString pair : projectData.getCalPairs() )
      {
         int newType = CalData.getItemType( pair.key );
         if ( newType != currentType )
         {
            addStandardLine( CalUtil.getCalTypesHeaderId(newType), "", false );
            currentType = newType;
         }
         // Calendar entries pass -1 as their type, unlike item entries, which pass a real type
         // code.
         addTypedText( calUtil.calItemString(pair), -1 );
      }

      // Ranges of not worked days
      RangeItem[] ranges = projectData.getRanges();
      // The header for not-worked ranges appears only when at least one range exists.
      if ( ranges.length > 0 )
      {
         addStandardLine( R.string.not_worked_ranges, "", false );
         for ( RangeItem rng : ranges )
            addTypedText( calUtil.rangeString(rng), -1 );
      }

      PeriodItem[] periodList = projectData.getPeriods();
      // The run tracker is reset so the first period always starts a new header, with the same
      // per-change grouping as the calendar pairs.
      currentType = -1;
      for ( PeriodItem periodItem : periodList )
      {
         int calType = CalData.getPeriodTypeFromKey( periodItem.key );
         if ( calType != currentType )
         {
            addStandardLine( CalUtil.getPeriodTypesHeaderId(calType), "", false );
            currentType = calType;
         }
         addTypedText( calUtil.periodString( periodItem ), -1 );
      }

      finishDetails();
   }
}
