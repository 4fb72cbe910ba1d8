/*
 * Serializes the current project, taken from Global, into an XML DOM and writes it to a file. save
 * re-reads the project and its sorted items, builds a new Document whose Root holds a project
 * section (with its calendar), an items section and a links section, then hands the document and
 * an output stream to the inherited transformDoc. The project, items and doc fields are shared by
 * every builder method, so newDocument must assign doc before any get...Element call creates
 * elements. Items and links refer to each other only by UID numbers.
 */
package symeto.shortproject.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.common.Shared;
import symeto.shortproject.model.CalData;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.ProjectData;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlSave extends XmlBase {
//------------------------------------------------------------------------------
// private properties
//------------------------------------------------------------------------------
  private Project    project;
  private Item []    items;
  /**
   * Stays null until newDocument assigns it; each save replaces it with a new document.
   */
  private Document   doc;

//------------------------------------------------------------------------------
// file writing
//------------------------------------------------------------------------------
  public XmlSave () {
    project     = Global.getProject();
    items       = project.getSortedItems();
    doc         = null;
  }

  public boolean save (File file) {
    // Re-reading here means the file reflects the project as it is at save time, not as it was at
    // construction.
    project     = Global.getProject();
    items       = project.getSortedItems();
    // Returns false if the DOM builder cannot be configured or the file cannot be opened;
    // otherwise the result of transformDoc.
    if (!newDocument()) return false;
    try {
      FileOutputStream fout = new FileOutputStream(file);
      debugDoc(doc, "out");
      return transformDoc(doc, fout);
    } catch (FileNotFoundException e) {
      Debug.error("XmlSave save FileNotFoundException "+e.getLocalizedMessage());
      return false;
    }
  }

  private boolean newDocument() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      DocumentBuilder builder;
      builder = factory.newDocumentBuilder();
      doc = builder.newDocument();
      Element root = doc.createElement("Root");
      doc.appendChild(root);
      // Root attributes identify the program and mark the format edition as 1.
      root.setAttribute("PROG","ShortProject");
      root.setAttribute("ED","1");

      // Sections are appended in a fixed order: project, then items, then links.
      root.appendChild(getProjectElement());
      root.appendChild(getItemsElement());
      root.appendChild(getLinksElement());

      return true;
    } catch (ParserConfigurationException e) {
      Debug.error("ParserConfigurationException : "+e.getLocalizedMessage());
      return false;
    }
  }

  private Element getProjectElement () {
    Element elem = doc.createElement("PROJ");
    ProjectData pdata = project.getProjectData();
    elem.setAttribute("NAME",pdata.getName());
    setNotNullAttribute(elem,"CONT",pdata.getContent());
    setIntAttribute(elem,"BEG",project.getProjectBegin());
    setIntAttribute(elem,"ESDR",pdata.getEstDuration());
    setIntAttribute(elem,"ED",project.getSaver().getUpdatedEdition());
    setIntAttribute(elem,"TMOD",project.getSaver().getTimeModif());

    elem.appendChild(getCalendarElement());

    return elem;
  }

  private Element getItemsElement () {
    Element elem = doc.createElement("ITMS");
    for (Item item: items) {
      elem.appendChild(getItemElement(item));
    }
    return elem;
  }

  private Element getItemElement (Item item) {
    // A task gives TASK; otherwise a group gives GRP; anything else gives EVT.
    Element elem = doc.createElement(item.isTask() ? "TASK" : item.isGroup() ? "GRP": "EVT");
    elem.setAttribute("NAME",item.getName());
    setNotNullAttribute(elem,"CONT",item.getContent());
    setIntAttribute(elem,"UID",item.getUid());
    setNotNullAttribute(elem,"RSPN",item.getRespon());
    // Boolean flags are written as "T" only when true, so an absent attribute means false.
    if (item.isEssential()) elem.setAttribute("ESS","T");
    if (item.hasGroup()) elem.setAttribute("HGRP","T");
    // BEG is present only for items with a fixed begin.
    if (item.isFixedBegin()) setIntAttribute(elem,"BEG",item.getFixedBegin());
    if (item.isTask()) {
      Task taskItem = (Task)item;
      setIntAttribute(elem,"DUR",taskItem.getDuration());
      if (taskItem.isFixedEnd()) setIntAttribute(elem,"END",taskItem.getFixedEnd());
      // A zero ratio or workload is left out rather than written as "0".
      setNotZeroAttribute(elem,"RAT",taskItem.getRatio());
      setNotZeroAttribute(elem,"WKLD",taskItem.getWorkload());
    }
    return elem;
  }

  private void setNotNullAttribute (Element elem, String attr, String value) {
    // Null or empty strings produce no attribute at all.
    if (!Shared.isNullOrEmpty(value)) {
      elem.setAttribute(attr,value);
    }
  }
  private void setIntAttribute (Element elem, String attr, int value) {
    elem.setAttribute(attr,Integer.toString(value));
  }
  private void setNotZeroAttribute (Element elem, String attr, int value) {
    if (value!=0) {
      elem.setAttribute(attr,Integer.toString(value));
    }
  }

  private Element getLinksElement () {
    Element elem = doc.createElement("LKS");
    int totalLinks = 0;
    // Links are stored on the successor item, so each item emits one LINK per predecessor; an item
    // with UID 7 and predecessors 3 and 5 yields two LINK elements (SUCC=7, PRED=3 and SUCC=7,
    // PRED=5) and adds 2 to totalLinks.
    for (int iItem=0; iItem<items.length; iItem++) {
      Item succItem = items[iItem];
      String succUid = Integer.toString(succItem.getUid());
	  int linksCount = succItem.getLinksCount();
	  totalLinks += linksCount;
      for (int iPred=0; iPred<linksCount; iPred++) {
        String predUid = Integer.toString(succItem.getPredUidAt(iPred));
		Element link   = doc.createElement("LINK");
        link.setAttribute("SUCC",succUid);
        link.setAttribute("PRED",predUid);
        int delay = succItem.getPredDelayAt(iPred);
        // A zero delay writes no attribute; a non-zero one goes to WDEL when it is a worked delay,
        // otherwise to EDEL.
        if (delay!=0) {
          String sdelay = Integer.toString(delay);
          if (succItem.isPredWorkedDelayAt(iPred)) {
            link.setAttribute("WDEL",sdelay);
          } else {
            link.setAttribute("EDEL",sdelay);
          }
        }
        elem.appendChild(link);
	  }			
	}
    // NUM is the sum of getLinksCount over all items, which equals the number of LINK children
    // appended above.
    elem.setAttribute("NUM",Integer.toString(totalLinks));
    return elem;
  }

  private Element getCalendarElement () {
    Element elem = doc.createElement("CALS");
    // The project data object is read through its CalData type for the calendar settings.
    CalData cal = project.getProjectData();

    setIntAttribute(elem,"DF",cal.getDayFlags().getFlags());
    int intVal = cal.getReportType();
    // A report type of zero is omitted.
    if (intVal!=0) setIntAttribute(elem,"REP",intVal);

    IntString []calPairs;
    calPairs = cal.getCalPairs();
    // Each calendar pair becomes a CAPA with its key as CODE and, when non-empty, its text as LAB.
    for (IntString pair : calPairs) {
      Element capa = doc.createElement("CAPA");
      setIntAttribute(capa,"CODE",pair.key);
      if (!Shared.isNullOrEmpty(pair.value)) capa.setAttribute("LAB",pair.value);
      elem.appendChild(capa);
    }
  
    RangeItem []ranges;
    ranges = cal.getRanges();
    // Each range becomes an RNGE whose STRT is the range key and NBDY its value.
    for (RangeItem range : ranges) {
      Element rnge = doc.createElement("RNGE");
      setIntAttribute(rnge,"STRT",range.key);
      setIntAttribute(rnge,"NBDY",range.value);
      elem.appendChild(rnge);
    }
  
    PeriodItem []periods;
    periods = cal.getPeriods();
    for (PeriodItem period : periods) {
      Element prd = doc.createElement("PRD");
      // The period key decides the form: an ordinary-day key writes ORDD="T", a day-of-week key
      // writes the decoded weekday as DYW, and any other key is decoded to a DATE.
      if (CalData.isOrdinaryDayKey(period.key)) {
        prd.setAttribute("ORDD","T");
      } else if (CalData.isDayOfWeekKey(period.key)) {
        intVal = CalData.getDayOfWeekForHoraryKey(period.key);
        setIntAttribute(prd,"DYW",intVal);
      } else {
        intVal = CalData.getDateForHoraryKey(period.key);
        setIntAttribute(prd,"DATE",intVal);
      }
      // STRT and STOP are written for every period, whatever its key type.
      setIntAttribute(prd,"STRT",period.value1);
      setIntAttribute(prd,"STOP",period.value2);
      elem.appendChild(prd);
    }

    return elem;
  }
}
