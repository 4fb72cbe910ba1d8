package symeto.shortproject.common;

/**
 * Builds numeric ids by adding fixed offsets, so each kind of item falls in its own block.
 * Calendar entries use 10000 + 1000 * link + number and periods use 30000 + 1000 * link + number.
 * The "last" variants use number 999, the top of a link's block.
 */
public class Cids extends ItemTypes {
	
	public static int getLastCalCid(int calLinksId) {
        return getCalCid(calLinksId, 999); 
    }

    public static int getLastPeriodCid(int periodLinkId) {
        return getPeriodCid(periodLinkId, 999);
    }
	
	public static int getCalCid(int calLinkId, int calNumber) {
        // Example: link 2, number 5 gives 12005; numbers 0 to 999 stay inside the link's block.
        return 10000 + 1000 * calLinkId + calNumber;
    }

    public static int getCalTypeCid(int calType) {
        return 200 + calType;
    }
    
    public static int getCidName(int itemType) {
    	return 1201 + itemType;
    }
    
    public static int getFirstLinkCid(boolean isCalLink) {
    	return isCalLink ? 6000 : 9000;
    }

    public static int getLastLinkCid(boolean isCalLink) {
    	// Calendar links span 6000 to 8999 and period links 9000 to 11999, so link ids 0 to 2999
    	// fit either block.
    	return isCalLink ? 8999 : 11999;
    }

    public static int getLinkCid(int linkId, boolean isCalLink) {
    	return (isCalLink ? 6000 : 9000) + linkId;
    }

    public static int getLinksCid(boolean isCalLink) {
    	return isCalLink ? 104 : 105;
    }

    public static int getPeriodCid(int periodLinkId, int periodNumber) {
        return 30000 + 1000 * periodLinkId + periodNumber;
    }

    public static int getPeriodsCid(int periodType) {
    	return 250 + periodType;
    }
    
    public static int getRangeCid(int rangeType) {
    	return 20000 + rangeType;
    }

    public static int getSelectableCidForUid(int uid) {
    	return 3000 + uid;
    }
    
}
