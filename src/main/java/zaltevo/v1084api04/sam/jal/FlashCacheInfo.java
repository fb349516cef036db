package zaltevo.v1084api04.sam.jal;

/**
 * A flash cache of the array, as an object a selection can hold. The kept code only tells it
 * apart from other selections; the RPC client reports no flash caches, so nothing in this tree
 * creates one.
 */
public class FlashCacheInfo
{
}
