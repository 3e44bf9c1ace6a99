// Stand-in for the SMS billing service, which cannot be had here. Every purchase answers unpaid,
// a moment later as a sent message would; the channel code, price and service text come from the
// MIDlet's application properties (JAD or manifest).
import javax.microedition.midlet.MIDlet;

public class BillingService {
    protected final PurchaseListener listener;
    private final MIDlet midlet;
    public String price;
    public boolean channelOpened;

    public BillingService(MIDlet midlet, PurchaseListener listener) {
        this.midlet = midlet;
        this.listener = listener;
        price = midlet.getAppProperty("SMS-Price");
        if (price == null) {
            price = "2";
        }
    }

    /** The channel code, or null when none is set. */
    public String readChannelCode() {
        return midlet.getAppProperty("Channel-Code");
    }

    public String getServiceInfo() {
        return midlet.getAppProperty("Service-Info");
    }

    public void start(Object canvas, int width, int height) {
    }

    public void openChannel() {
        channelOpened = true;
        System.out.println("billing: open channel " + readChannelCode());
    }

    /** No message is sent: after the time a send would take, the answer is unpaid. */
    public void purchase(int type) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                listener.onPurchaseResult(false);
            }
        }.start();
    }

    public void shutdown() {
    }
}
