/*
 * Rebuilds a project from an XML save file, or reads only a summary of one for display. restore
 * parses the stream, checks that the root holds exactly one PROJ, ITMS and LKS element, and then
 * builds in order: the project with its calendar, then the items, then the links between them.
 * Links can only be resolved after the items, because they use the uid map that restoreItems
 * fills. Bad values are mostly counted in numErr and replaced by defaults rather than stopping the
 * restore. getOutline is static and builds an Outline from the same file without creating a
 * Project.
 */
package symeto.shortproject.xml;

import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import symeto.shortproject.R;
import symeto.shortproject.commands.BaseEditCommand;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Flags;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.common.Outline;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.common.Shared;
import symeto.shortproject.files.FilesUtil;
import symeto.shortproject.model.CalData;
import symeto.shortproject.model.Event;
import symeto.shortproject.model.Group;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlRestore extends XmlBase {

    /**
     * Maps each item UID read from the file to the UID of the Item created for it; filled by
     * restoreItems and read by restoreLinks to resolve SUCC and PRED.
     */
    private SparseIntArray newUids;
    /**
     * Count of problems found during the current restore; reset at the start of restore and
     * returned on success.
     */
    private int numErr;
    private boolean isPublic;
    private String saveFileName = null;

    /**
     * Project being rebuilt; createItem and restoreLinks read it, so restoreProject must run
     * first.
     */
    private Project project;
    /**
     * Project BEG value; it is the lower bound for task and group fixed begins.
     */
    private int projectBegin;

    // retourne nombre d'erreurs trouvées ou -1 en cas de d'erreur majeure ou -2 si le fichier est incorrect
    // ou -3 si le fichier est illisible
    public int restore(File inputFile, boolean isPublic) {
        // Only this overload sets saveFileName; calling restore(InputStream) directly reuses
        // whatever name the field already holds.
        saveFileName = inputFile.getName();
        InputStream is = null;
        try {
            is = new FileInputStream(inputFile);
        } catch (FileNotFoundException e) {
            Debug.error("XmlRestore restore FileNotFoundExcerption " + e.getLocalizedMessage());
            // A missing file gives the same -3 as an unparsable one.
            return -3;
        }
        return restore(is, isPublic);
    }

    public int restore(InputStream inputStream, boolean isPublic) {
        this.isPublic = isPublic;
        numErr = 0;

        // Fresh map each call, so UIDs from an earlier restore cannot leak into this one.
        newUids = new SparseIntArray();

        Document document = getDocument(inputStream);
        if (document != null) {
            Element rootElement = document.getDocumentElement();
            if (checkRoot(rootElement)) {
                // checkRoot has already proved that exactly one PROJ exists, so item(0) is not
                // null here.
                Element projectElem = (Element) rootElement.getElementsByTagName("PROJ").item(0);
                if (restoreProject(projectElem)) {
                    // The project is registered globally before items and links are inserted into
                    // it; the bundle is updated only after both are done.
                    Global.setProjectWithEmptyBundle(project);

                    Element itemsElem = (Element) rootElement.getElementsByTagName("ITMS").item(0);
                    Element linksElem = (Element) rootElement.getElementsByTagName("LKS").item(0);

                    // Items must come before links: restoreLinks finds items only through newUids.
                    restoreItems(itemsElem);
                    restoreLinks(linksElem);

                    Global.updateProjectBundle(true, true, true);


                    // Minor errors do not fail the restore; the caller gets their count, which is
                    // 0 for a clean file.
                    return numErr;
                } else {
                    Debug.error("Echec restauration projet nbErreurs", numErr);
                    return -1;
                }
            } else {

                Debug.error("fichierXML mal configuré echec restauration projet");
                return -2;
            }
        }
        return -3;
    }

    /**
     * Every recoverable problem goes through here, so numErr matches the number of logged
     * problems.
     */
    private void incrError(Element element, String s) {
        ++numErr;
        debugElement(element, s);
    }


    /**
     * Each child of ITMS becomes one Item, inserted at the end of the project because the anchor
     * passed is null.
     */
    private void restoreItems(Element itemsElement) {
        NodeList xmlItems = itemsElement.getChildNodes();
        final int itemsSize = xmlItems.getLength();
        for (int iItm = 0; iItm < itemsSize; ++iItm) {
            Element itemElement = (Element) xmlItems.item(iItm);
            int idTrans = Shared.positiveNumber(itemElement.getAttribute("UID"));
            // Rejects a negative UID and any UID already seen, so the first item with a given UID
            // wins and later duplicates are counted as errors.
            if (idTrans >= 0 && newUids.indexOfKey(idTrans) < 0) {
                Item item = createItem(itemElement);
                if (item != null) {
                    project.insertItemBefore(item, null);
                    // A grouped member is brought into line with its group: its essential flag is
                    // copied from the group, and its fixed begin is dropped when the group has
                    // none or when the member starts earlier than the group.
                    if (item.hasGroup()) {
                        Item group = project.getGroupForMember(item.getUid());
                        if (group == null) incrError(itemElement, "hasGroup without group");
                        else {
                            if (item.isEssential() != group.isEssential()) {
                                item.setEssential(group.isEssential());
                                incrError(itemElement, "hasGroup pb ess");
                            }
                            if (!group.isFixedBegin() && item.isFixedBegin()) {
                                item.clearFixedBegin();
                                if (item.isTask()) {
                                    Task task = (Task) item;
                                    task.clearFixedEnd();
                                }
                                incrError(itemElement, "hasGroup pb fixed");
                            }
                            // Example: group fixed at 1000 and member fixed at 900 gives a cleared
                            // member begin (and a cleared end for a task), plus one error.
                            if (group.isFixedBegin() && item.isFixedBegin() && item.getFixedBegin() < group.getFixedBegin()) {
                                item.clearFixedBegin();
                                if (item.isTask()) {
                                    Task task = (Task) item;
                                    task.clearFixedEnd();
                                }
                                incrError(itemElement, "hasGroup pb begin");
                            }
                        }

                    }

                    // Only items that were actually created get an entry, so links to rejected
                    // items fail later with "pb succUid" or "pb succ".
                    newUids.put(idTrans, item.getUid());
                }
            } else {
                incrError(itemsElement, "pb uid");
            }
        }
    }

    // nature : 0 nom de fichier, 1 nom d'item, 2 label, 3 texte libre
    private String getText(Element element, String attName, final int nature, boolean nec) {
        final String s = element.getAttribute(attName);
        if (nec && Shared.isNullOrEmpty(s)) {
            incrError(element, "text null " + attName);
            return null;
        }
        switch (nature) {
            case 0:
                if (FilesUtil.checkFileName(s)) return s;
                break;
            case 1:
                if (BaseEditCommand.checkItemName(s)) return s;
                break;
            case 2:
                if (BaseEditCommand.checkLabel(s)) return s;
                break;
            case 3:
                return s;
        }
        // Reached when the check fails or the nature code is not 0 to 3.
        incrError(element, "bad text " + attName);
        return null;
    }


    // si maxDiffMin < min, pas de borne supérieure
    private int getIntPar(Element element, String attName, int min, int maxDiffMin, int defaut, boolean nec) {
        final String s = element.getAttribute(attName);
        if (Shared.isNullOrEmpty(s)) {
            if (nec) incrError(element, "intPar absent " + attName);
            return defaut;
        }

        final Integer i = Shared.number(s);
        // A value that does not parse comes back as null and is treated as out of range.
        if (i != null && i >= min && (maxDiffMin < min || i <= maxDiffMin)) {
            return i;
        }
        incrError(element, "bad int " + attName);
        return defaut;
    }

    private Item createItem(Element element) {
        final String tagName = element.getTagName();
        final String name = getText(element, "NAME", 1, true);
        // No valid name means no item; getText has already counted the error.
        if (Shared.isNullOrEmpty(name)) return null;

        boolean essential = element.hasAttribute("ESS");
        boolean hasGroup = element.hasAttribute("HGRP");
        int minBegin = 0;
        // HGRP is kept only if the project offers a group to attach to; otherwise the flag is
        // dropped and counted as an error.
        if (hasGroup && project.getGroupForAttach(null) == null) {
            incrError(element, "hasGroup null");
            hasGroup = false;
        }

        Item item = null;

        if (tagName.equals("TASK")) {
            // A missing or invalid duration returns 0, so no task is created and null is returned.
            int iDuration = getIntPar(element, "DUR", 1, 0, 0, true);
            if (iDuration > 0) {
                item = new Task(name, essential, hasGroup, iDuration);
                fillTaskParams(element, (Task) item);
            }
            // Returns early because fillTaskParams has already called fillItemPars with
            // projectBegin as the floor.
            return item;
        } else if (tagName.equals("EVT")) {
            item = new Event(name, essential, hasGroup);
        } else if (tagName.equals("GRP")) {
            item = new Group(name, essential);
            // Groups may not begin before the project; events keep a floor of 0.
            minBegin = projectBegin;
        } else
            incrError(element, "bad item tag");

        if (item != null) fillItemPars(element, item, minBegin);

        return item;
    }

    private void fillTaskParams(Element element, Task task) {

        fillItemPars(element, task, projectBegin);

        if (task.isFixedBegin()) {
            // The end must not be before the fixed begin, because that begin is the lower bound;
            // without a fixed begin, END is ignored.
            int end = getIntPar(element, "END", task.getFixedBegin(), 68372640, -1, false);
            if (end >= 0) task.setFixedEnd(end);
        }

        // RAT is limited to 0..100, while WKLD (max -1 < min 0) has no upper bound; both default
        // to 0.
        task.setRatio(getIntPar(element, "RAT", 0, 100, 0, false));
        task.setWorkload(getIntPar(element, "WKLD", 0, -1, 0, false));

    }

    private void fillItemPars(Element element, Item item, int minBegin) {
        item.setContent(getText(element, "CONT", 3, false));
        item.setRespon(getText(element, "RSPN", 2, false));

        // The default minBegin - 1 marks an absent or rejected BEG. Example: with minBegin 500,
        // BEG="400" counts an error, returns 499, and no fixed begin is set.
        int begin = getIntPar(element, "BEG", minBegin, 68372640, minBegin - 1, false);
        if (begin >= minBegin) item.setFixedBegin(begin);
    }

    /**
     * Each LINK child adds one predecessor to its successor item, after mapping both ends through
     * newUids.
     */
    private void restoreLinks(Element linksElement) {
        NodeList xmlList = linksElement.getChildNodes();
        for (int iLink = 0; iLink < xmlList.getLength(); ++iLink) {
            Element linkElement = (Element) xmlList.item(iLink);
            String tagName = linkElement.getTagName();
            int idTRSucc = Shared.positiveNumber(linkElement.getAttribute("SUCC"));
            int idTrPred = Shared.positiveNumber(linkElement.getAttribute("PRED"));
            // Both ends must be strictly positive, which is stricter than the >= 0 rule used for
            // item UIDs.
            if (!tagName.equals("LINK") || idTRSucc <= 0 || idTrPred <= 0) {
                incrError(linkElement, "bad linkItem");
                continue;
            }
            Integer delayWaiting = Shared.number(linkElement.getAttribute("WDEL"));
            // A missing, unparsable or out-of-range WDEL becomes 0, so EDEL is then considered.
            boolean badDelays = delayWaiting == null || delayWaiting < -59999 || delayWaiting > 59999;
            if (badDelays) delayWaiting = 0;

            // un délai d'attente non nul prime ; sinon un délai de fin valide et non nul est utilisé
            boolean waitingDelay = true;
            if (delayWaiting == 0) {
                Integer delayEnding = Shared.number(linkElement.getAttribute("EDEL"));
                boolean badEnding = delayEnding == null || delayEnding < -59999 || delayEnding > 59999;
                waitingDelay = badEnding || delayEnding == 0;
                if (!waitingDelay) delayWaiting = delayEnding;
                badDelays = badDelays || badEnding;
            }
            // At most one delay error is counted per link, even when both attributes are bad.
            if (badDelays) incrError(linkElement, "bad delay");

            int newSuccUid = newUids.get(idTRSucc, 0);
            if (newSuccUid == 0) {
                incrError(linkElement, "pb succUid");
                continue;
            }

            Item newSuccItem = project.getItem(newSuccUid);

            // Rejects a missing successor, a predecessor already linked to it, and a predecessor
            // UID that was never restored.
            if (newSuccItem == null
                    || newSuccItem.hasExplicitPredecessor(newUids.get(idTrPred, 0))
                    || newUids.indexOfKey(idTrPred) < 0
                    ) {
                incrError(linkElement, "pb succ");
                continue;
            }

            int newPredUid = newUids.get(idTrPred);

            // An essential successor may only depend on an essential predecessor; such a link is
            // skipped and counted.
            if (newSuccItem.isEssential() && !project.getItem(newPredUid).isEssential()) {
                incrError(linkElement, "pb essentiel");
                continue;
            }

            newSuccItem.addPredecessor(newPredUid, waitingDelay, delayWaiting);
            Debug.trace("Xmlrestore restorelinks addPredecessor newSuccUid %d newPredUid %d delay %d", newSuccUid, newPredUid, delayWaiting);
        }
    }


    /**
     * Reads the CALS element into the project's CalData; the collected lists are stored only when
     * they are non-empty.
     */
    private void restoreCalendar(Element calElement, Project project) {
        CalData prDat = project.getProjectData();

        // DF is required and must be in 0..126; when it is missing, both getIntPar and this check
        // count an error.
        int dayFlags = getIntPar(calElement, "DF", 0, 126, -1, true);
        if (dayFlags >= 0) prDat.setDayFlags(new Flags(dayFlags));
        else incrError(calElement, "bad dayFlags");

        int repType = getIntPar(calElement, "REP", 0, 2, -1, false);
        if (repType >= 0) prDat.setReportType(repType);

        ArrayList<IntString> calPairs = new ArrayList<IntString>();
        ArrayList<RangeItem> rangePairs = new ArrayList<RangeItem>();
        ArrayList<PeriodItem> periods = new ArrayList<PeriodItem>();

        NodeList xmlList = calElement.getChildNodes();
        for (int iCal = 0; iCal < xmlList.getLength(); ++iCal) {
            Element calItemElement = (Element) xmlList.item(iCal);
            String tagName = calItemElement.getTagName();
            if ("CAPA".equals(tagName)) {
                final String attribute = calItemElement.getAttribute("LAB");
                // A capacity entry with no CODE is skipped without an error; one with an invalid
                // CODE is counted as an error by getIntPar.
                int code = getIntPar(calItemElement, "CODE", 0, 499999, -1, false);
                if (code >= 0) calPairs.add(new IntString(code, attribute));
            } else if ("RNGE".equals(tagName)) {
                int start = getIntPar(calItemElement, "STRT", 0, 47481, -1, false);
                int size = getIntPar(calItemElement, "NBDY", 1, 999, -1, false);
                if (start >= 0 && size > 0) rangePairs.add(new RangeItem(start, size));
                else incrError(calItemElement, "bad range");
            } else if ("PRD".equals(tagName)) {
                // Period bounds lie within one day, and begin must be strictly before end; for
                // example 480 and 480 is rejected.
                int calBegin = getIntPar(calItemElement, "STRT", 0, Shared.MINUTES_IN_DAY, -1, false);
                int calEnd = getIntPar(calItemElement, "STOP", 0, Shared.MINUTES_IN_DAY, -1, false);
                boolean bad = calBegin < 0 || calEnd < 0;

                if (!bad && calBegin >= calEnd) bad = true;

                int dayKey = -1;
                if (!bad) {
                    // The day key is chosen in order: the ORDD flag gives the ordinary day, then
                    // DYW 1..7, then DATE. An absent DYW falls through to DATE silently.
                    if (calItemElement.hasAttribute("ORDD"))
                        dayKey = CalData.getOrdinaryDayKey();
                    else {
                        int dayOfWeek = getIntPar(calItemElement, "DYW", 1, 7, -1, false);
                        if (dayOfWeek > 0) dayKey = CalData.getHoraryDayOfWeekKey(dayOfWeek);
                        else {
                            int date = getIntPar(calItemElement, "DATE", 0, 47481, -1, false);
                            if (date >= 0) dayKey = CalData.getHoraryKeyForDate(date);
                        }
                    }
                    bad = dayKey < 0;
                }
                if (!bad) periods.add(new PeriodItem(dayKey, calBegin, calEnd));
                else incrError(calItemElement, "bad period");

            } else incrError(calItemElement, "bad tag_calItem");
        }

        if (!calPairs.isEmpty())
            prDat.setCalPairs(calPairs.toArray(new IntString[calPairs.size()]));
        if (!rangePairs.isEmpty())
            prDat.setRanges(rangePairs.toArray(new RangeItem[rangePairs.size()]));
        if (!periods.isEmpty())
            prDat.setPeriods(periods.toArray(new PeriodItem[periods.size()]));
        else {
            Debug.error("XmlRestore restoreCalendar no periods");
            incrError(calElement, "no periods");
        }
    }


    /**
     * Returns false only when NAME is missing or fails the file-name check; every other bad value
     * is defaulted and counted, so the project is still built.
     */
    private boolean restoreProject(Element xmlProject) {
        String prName = getText(xmlProject, "NAME", 0, true);
        if (prName != null) {
            projectBegin = getIntPar(xmlProject, "BEG", 0, 68372640, -1, true);
            // ESDR and ED have no upper bound (max 0 < min 1) and default to 5 and 1.
            int estDuration = getIntPar(xmlProject, "ESDR", 1, 0, 5, true);
            int editVersion = getIntPar(xmlProject, "ED", 1, 0, 1, true);
            // A missing or bad modification time defaults to the current time in minutes.
            int modifTime = getIntPar(xmlProject, "TMOD", 0, 68372640, LocalCalendar.getMinutesNow(), true);

            project = new Project(prName, projectBegin, estDuration, editVersion, modifTime, saveFileName, isPublic);

            String content = getText(xmlProject, "CONT", 3, false);
            project.getProjectData().setContent(content);

            // getElementsByTagName searches all descendants, so a CALS found anywhere under PROJ
            // counts toward the single one allowed.
            NodeList calElements = xmlProject.getElementsByTagName("CALS");
            if (calElements.getLength() != 1)
                incrError(xmlProject, "plusieurs TAG_CALEND");
            else
                restoreCalendar((Element) calElements.item(0), project);

            // Runs after the calendar has been restored, so the times are computed with the file's
            // calendar rather than an empty one.
            project.createTimes();
            return true;
        } else return false;
    }


    /**
     * Each of PROJ, ITMS and LKS must occur exactly once at any depth under the root, and the
     * header must pass checkApp.
     */
    private static boolean checkRoot(Element rootElement) {
        NodeList nodelist = rootElement.getElementsByTagName("PROJ");
        int nbTagPro = nodelist.getLength();
        nodelist = rootElement.getElementsByTagName("ITMS");
        int nbTagItm = nodelist.getLength();
        nodelist = rootElement.getElementsByTagName("LKS");
        int nbTagLink = nodelist.getLength();
        Debug.trace("XmlRestore checkRoot TAG_PROJECT %d TAG_ITEMS %d TAG_LINKS %d", nbTagPro, nbTagItm, nbTagLink);
        return checkApp(rootElement)
                && nbTagPro == 1 && nbTagItm == 1 && nbTagLink == 1;
    }

    private static boolean checkApp(Element rootElement) {
        String progName = rootElement.getAttribute("PROG");
        String editVers = rootElement.getAttribute("ED");
        Debug.trace("XmlRestore checkRoot PROG_NAME " + progName + " - ED_NUMBER " + editVers);
        // Only program name ShortProject with edition "1" is accepted; any other edition is
        // refused.
        return "ShortProject".equals(progName) && "1".equals(editVers);
    }

    //------ outline

    // en cas d'erreur, le message est placé dans l'outline retourné
    public static Outline getOutline(InputStream inputStream) {
        Outline outline = new Outline();
        final MyDateFormat df = new MyDateFormat();
        Document document = getDocument(inputStream);
        if (document != null) {
            final Element rootElement = document.getDocumentElement();
            if (rootElement == null) {
                outline.setError(df.tr(R.string.bad_xml_file));
                Debug.trace("fichierXML incorrect");
            } else {
                boolean ok = checkRoot(rootElement);
                if (ok) {
                    Element projectElem = (Element) rootElement.getElementsByTagName("PROJ").item(0);
                    if (fillProjectOutline(projectElem, outline, df)) {
                        Element itemsElem = (Element) rootElement.getElementsByTagName("ITMS").item(0);
                        fillItemsOutline(itemsElem, outline, df);
                    } else
                        outline.setError(df.tr(R.string.erroneous_file));
                } else {
                    String err;
                    err = debugElement(rootElement, "outline error");
                    // The diagnostic is cut to 128 characters with " ..." appended, so the message
                    // stays short.
                    if (err.length() > 128) err = err.substring(0, 128) + " ...";
                    // A file with our header but a wrong structure is reported as erroneous; any
                    // other file is reported as unexpected.
                    int r = checkApp(rootElement) ? R.string.erroneous_file : R.string.unexpected_file;
                    outline.setError(df.trSp(r) + err);
                }
            }
        } else {
            outline.setError(df.tr(R.string.bad_xml_file));
            Debug.trace("fichierXML incorrect");
        }
        return outline;
    }

    /**
     * Project details are added to the outline before validation, so they are shown even when the
     * method then returns false.
     */
    private static boolean fillProjectOutline(Element xmlProject, Outline outline, MyDateFormat df) {
        String name = xmlProject.getAttribute("NAME");
        String content = xmlProject.getAttribute("CONT");

        int begin = Shared.positiveNumber(xmlProject.getAttribute("BEG"));
        int edVers = Shared.positiveNumber(xmlProject.getAttribute("ED"));
        int modifT = Shared.positiveNumber(xmlProject.getAttribute("TMOD"));

        outline.addProjectInfos(name, content, edVers, modifT, begin);

        return FilesUtil.checkFileName(name) && begin >= 0 && edVers > 0 && modifT > 0;
    }

    private static void fillItemsOutline(Element xmlItems, Outline outline, MyDateFormat df) {
        NodeList xmlList = xmlItems.getChildNodes();
        int nbTotal = xmlList.getLength();
        // The size is the raw child count; tags other than TASK, EVT and GRP are skipped without
        // any error.
        outline.setItemsSize(nbTotal);

        for (int iItem = 0; iItem < nbTotal; ++iItem) {
            Element itemElement = (Element) xmlList.item(iItem);
            String type = itemElement.getTagName();
            String name = itemElement.getAttribute("NAME");
            boolean essential = itemElement.hasAttribute("ESS");
            boolean hasGroup = itemElement.hasAttribute("HGRP");
            if (type.equals("TASK")) {
                outline.addTask(name, essential, hasGroup);
            } else if (type.equals("EVT")) {
                outline.addEvent(name, essential, hasGroup);
            } else if (type.equals("GRP")) {
                outline.addGroup(name, essential);
            }
        }
    }

    /**
     * Returns null on any parse or read failure; callers turn that into -3 or the bad_xml_file
     * message.
     */
    private static Document getDocument(InputStream inputStream) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // refuse les DOCTYPE (entités externes) si le parseur le permet
        try {
            // If the parser does not support this feature, the failure is only logged and parsing
            // goes ahead anyway.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Debug.trace("ParserConfigException " + e.getLocalizedMessage());
        }
        Document document = null;
        try {
            document = factory.newDocumentBuilder().parse(bufferedInputStream);
            bufferedInputStream.close();
        } catch (SAXException e) {
            Debug.trace("SAXException " + e.getLocalizedMessage());
            return null;
        } catch (IOException e) {
            Debug.trace("IOException " + e.getLocalizedMessage());
            return null;
        } catch (ParserConfigurationException e) {
            Debug.trace("ParserConfigException " + e.getLocalizedMessage());
            return null;
        } catch (DOMException e) {
            Debug.trace("DOMException " + e.getLocalizedMessage());
            return null;
        } finally {
            // The finally block closes the stream on every path, including the early null returns.
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                Debug.trace("IOException " + e.getLocalizedMessage());
            }
        }
        return document;
    }


}
