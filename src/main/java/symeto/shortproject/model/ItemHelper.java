/*
 * Answers editing questions about one item from the project's scheduling data: its effective begin
 * and end, whether its predecessors or successors are essential, whether it has successors outside
 * its group, and which items may become new predecessors. The ItemInfo is fetched once, at
 * construction. Successor questions first go through checkAndfillMargins, which asks
 * Times.fillMargins to build the all-successors map when it is missing; if it is still missing,
 * the yes/no checks answer true and getSelectables returns null.
 */
package symeto.shortproject.model;

import java.util.ArrayList;
import java.util.TreeSet;

import symeto.shortproject.root.Global;

public class ItemHelper
{

	private int curUid;
	private Item curItem;
	private Project project;
	private Times times;
	private ItemInfo itemInfo;

	public ItemHelper(Item item)
	{
		curItem = item;
		curUid = item.getUid();
		project = Global.getProject();
		times = project.getTimes();
		itemInfo = times.getItemInfoForUid(curUid);

	}
	public int getBeginTime()
	{
		// A flagged fixed begin overrides the scheduled absoluteBegin; getEndTime does the same
		// with the fixed end.
		return curItem.isFixedBegin() ? curItem.getFixedBegin() : itemInfo.absoluteBegin;
	}

	public int getEndTime()
	{
		return curItem.isFixedEnd() ? curItem.getFixedEnd() : itemInfo.absoluteEnd;
	}

	private boolean checkAndfillMargins()
	{
		if (itemInfo.areAllSuccsFilled() == true)
		{
			return true;
		}
		times.fillMargins(curUid);
		return itemInfo.areAllSuccsFilled();
	}

	/**
	 * Reads the item's own links as predecessor uids; a uid with no item is skipped.
	 */
	public boolean hasAncilaryPredecessor()
	{
		int nbPreds = curItem.getLinksCount();
		for(int i = 0; i < nbPreds; i+=1)
		{
			int predUid = curItem.getPredUidAt(i);
			Item it = project.getItem(predUid);
			if (it != null && it.isEssential() == false)
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasEssentialSuccessor()
	{
		if (true != checkAndfillMargins() )
		{
			return true;
		}
		int nbSuccs = itemInfo.getAllSuccsCount();

		for(int i = 0; i < nbSuccs; i+=1)
		{
			int succUid = itemInfo.getSuccUidAt(i);
			Item succ = project.getItem(succUid);
			if (succ != null && succ.isEssential() == true)
			{
				return true;
			}
		}
		return false;
	}

	public ArrayList<Item> getSelectables()
	{
		Item[] items;
		items = project.getSortedItems();

		boolean[] selectables = new boolean[items.length];
		for(int i = 0; i < selectables.length; i+=1)
		{
			selectables[i] = true;
		}
		// une tâche facultative accepte tout, une essentielle seulement les essentielles
		boolean bAcceptAll = ! curItem.isEssential();
		int indexCur = project.getIndexFromUid(curUid);
		selectables[indexCur] = false; // pas la tâche en cours éviter un arc sur elle-même

		if (checkAndfillMargins() != true)
		{
			return null;
		}

		// exclure tous les successeurs
		for(int i = 0; i < itemInfo.getAllSuccsCount(); i+=1)
		{
			int succUid = itemInfo.getSuccUidAt(i);
			selectables[project.getIndexFromUid(succUid)] = false;
		}
		// exclure les prédécesseurs
		for(int i = 0; i < curItem.getLinksCount(); i+=1)
		{
			int predUid = curItem.getPredUidAt(i);
			int pred = project.getIndexFromUid(predUid);
			// A predecessor index outside 0..getItemsNumber()-1 aborts the whole list with null.
			if (false == checkItemIndex(pred))
			{
				return null;
			}
			selectables[pred] = false;
		}

		// effectuer un filtre sur membre de groupe: si groupe: les interdire d'office
		int lastMember = 0;
		if(curItem.isGroup())
		{
			// Members are taken to occupy the sorted indexes right after the group, up to
			// getLastMemberIndex, and all of them are excluded.
			lastMember = project.getLastMemberIndex(indexCur);
			for(int i = indexCur+1; i <= lastMember; i+=1)
			{
				selectables[i] = false;
			}
		}

		// fin de détection de boucle
		ArrayList<Item> list = new ArrayList<Item>();
		for(int i = 0; i < selectables.length; i +=1)
		{
			if (selectables[i] == true)
			{
				Item item = items[i];
				if (bAcceptAll || item.isEssential() == true)
					list.add(item);
			}
		}
		return list;
	}

	private boolean checkItemIndex(int pred)
	{
		if (pred>= 0 && pred < project.getItemsNumber())
		{
			return true;
		}
		return false;
	}

	public boolean hasNotMemberSuccessor()
	{
		if (true != checkAndfillMargins() )
		{
			return true;
		}

		int nbSuccs = itemInfo.getAllSuccsCount();
		// For a non-group item any successor counts. For a group with members 5 and 7 and
		// successors {5, 9}, the result is true because 9 is not a member.
		if (nbSuccs == 0 || (!curItem.isGroup()))
		{
			return nbSuccs == 0 ? false : true;
		}
		// groupe: voyons que des successeurs sont des membres
		TreeSet<Integer> uids = new TreeSet<Integer>();
		for(Item i: project.getGroupMembers(curUid))
		{
			uids.add(i.getUid());
		}

		for(int i = 0; i < nbSuccs; i+=1)
		{
			int uid = itemInfo.getSuccUidAt(i);
			if (!uids.contains(uid))
			{
				// uid n'est pas un membre: invalide
				return true;
			}
		}

		return false;

	}

}
