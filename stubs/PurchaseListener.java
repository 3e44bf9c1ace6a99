// Stand-in for the SMS billing service's callback interface: the billing service answers each
// purchase through it.
public interface PurchaseListener {
    void onPurchaseResult(boolean success);
}
