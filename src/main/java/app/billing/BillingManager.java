/*
 * Keeps the app's billing state in one shared instance: it asks the server for the offer list, has
 * PurchaseManager query the store details for those offers, and hands the sorted result to a
 * single BillingListener. Unsolicited server commands report purchase outcomes. They update the
 * set of purchase tokens kept in AppPrefs and trigger listener and dispatcher actions. Server
 * replies, connection changes and store results are each reposted to the main-thread handler, so
 * purchases, purchaseList and pendingPurchase are updated from that thread. Offers are reloaded
 * whenever the app becomes CONNECTED and LOGGED_IN, and after purchase outcomes "0" and "2".
 */
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.chat.MessageDispatcher;
import app.billing.Sku.SkuType;
import app.billing.offer.BaseOffer;
import app.billing.offer.CreditsOffer;
import app.billing.offer.Purchase;
import app.billing.offer.StarLevelOffer;
import app.billing.offer.SubscriptionOffer;
import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.CommandSender;
import app.commands.QueuedTask;
import app.commands.ServerRequest;
import app.connection.ConnectionManager;
import app.connection.ConnectionManager.ConnectionListener;
import app.connection.ConnectionManager.ConnectionState;
import app.connection.ConnectionManager.LoginState;
import app.core.GoApplication;
import app.core2.AdHocPlayBillingAction;
import app.core2.AppPrefs;
import app.core2.OpenUrlAction;
import app.core2.StarLevel;
import app.core.text.TextFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class BillingManager {
  /**
   * Created eagerly when the class loads. The constructor registers the server, store and
   * connection listeners as a side effect, so any further instance registers them again.
   */
  public static final BillingManager INSTANCE = new BillingManager();

  public static BillingManager getInstance() {
    return INSTANCE;
  }

  /**
   * Interface to be notified of changes to billing prices and processing state. These events will
   * always fire on and only on the UI thread, so it is safe to interact with Views and Android
   * resources.
   */
  public interface BillingListener {
    void onBillingOptionsUpdated(List<Purchase> billingOptions);

    void onProcessingPurchase();

    void onPurchaseProcessed(Sku productKey);
  }

  /**
   * The only receiver of billing events. When it is null, each notifier skips the call and the
   * event is dropped.
   */
  public BillingListener listener;

  /**
   * Ticket from CallbackRegistry whose listener receives the unsolicited PSPR and SBP commands. It
   * is also passed to every ServerRequest built in fetchPurchaseHistory.
   */
  public final AdRequest billingClient;

  /**
   * Store-side helper. Its ready flag decides in handlePurchasesLoaded whether to connect,
   * disconnect or query.
   */
  public final PurchaseManager billingDelegate;

  public final Handler handler;

  /**
   * Offers last received from the server, in arrival order. handlePurchasesLoaded replaces the
   * whole list, and queryProductDetails passes it on as a read-only view.
   */
  public final List<BaseOffer> purchaseList = new LinkedList<>();

  /**
   * Options are retrieved from the server every time the app gets connected and logged in.
   */
  public List<Purchase> purchases;

  /**
   * Set only when an SBP success arrives before any options are loaded. Only one is held, so a
   * later one overwrites it, and BillingOptionsSorter clears it once its SKU appears.
   */
  public PendingPurchaseRunnable pendingPurchase;

  public BillingManager() {
    /*handler for executing runnables on the UI_ACTIVITY thread. 新建一个handler，保证handler在主线程中*/
    handler = new Handler(Looper.getMainLooper());

    billingClient = CallbackRegistry.INSTANCE.createTicket();
    billingClient.listener =
        new AdRequest.UnsolicitedListener() {
          @Override
          public void onUnsolicitedCommand(final String command, final String... args) {
            // Arguments are parsed inside the posted runnable, so all shared-state changes below
            // happen on the main thread.
            handler.post(
                new Runnable() {
                  @Override
                  public void run() {
                    final String outcome;
                    final String token;
                    final String purchaseData;
                    final String signature;

                    final SkuType defaultTypeCode = SkuType.IN_APP;

                    final SkuType subTypeCode = SkuType.SUBSCRIPTION;

                    // PSPR arguments are: outcome, type code ("0" means in-app, anything else
                    // means subscription), SKU id, token, purchase data and signature. Fewer than
                    // six arguments throws ArrayIndexOutOfBoundsException.
                    if ("PSPR".equals(command)) {
                      outcome = args[0];
                      final SkuType productType = ("0").equals(args[1]) ? defaultTypeCode : subTypeCode;
                      final String skuId = args[2];
                      token = args[3];
                      purchaseData = args[4];
                      signature = args[5];

                      final Sku productKey = new Sku(productType, skuId);
                      final PurchaseToken tokenKey = new PurchaseToken(productKey, token);

                      // Outcome "0" removes this token from the stored set, notifies the listener
                      // and reloads the offers. The notification is posted even if the stored set
                      // fails to decode.
                      if ("0".equals(outcome)) {
                        try {
                          // Reads, changes and rewrites the whole stored set. Removal matches on
                          // both SKU and token through PurchaseToken.equals.
                          final Set<PurchaseToken> tokens = loadPurchases();
                          tokens.remove(tokenKey);

                          savePurchases(tokens);

                          notifyPurchaseProcessed(productKey, purchaseData, signature);
                        } catch (UnsupportedEncodingException e) {
                          FirebaseCrashlytics.getInstance().recordException(e);

                          notifyPurchaseProcessed(productKey, purchaseData, signature);
                        }

                        // Reload the offers from the server.
                        fetchPurchaseHistory();
                      } else if ("1".equals(outcome)) {
                        // Outcome "1" only notifies. The stored token is kept and the offers are
                        // not reloaded.
                        notifyPurchaseProcessed(productKey, purchaseData, signature);
                      } else if ("2".equals(outcome)) {
                        // Outcome "2" removes the token and reloads the offers without notifying
                        // the listener. Any other outcome is ignored.
                        try {
                          final Set<PurchaseToken> tokens = loadPurchases();
                          tokens.remove(tokenKey);

                          savePurchases(tokens);
                        } catch (UnsupportedEncodingException e) {
                          FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        fetchPurchaseHistory();
                      }
                    } else if ("SBP".equals(command)) {
                      // SBP arguments are: outcome, token, transaction id, purchase data and
                      // signature. Outcome "1" also reads the type code and SKU id at positions 5
                      // and 6.
                      outcome = args[0];
                      token = args[1];
                      final String transactionId = args[2];
                      purchaseData = args[3];
                      signature = args[4];

                      if ("0".equals(outcome)) {
                        // Outcome "0" only enqueues an OpenUrlAction built from the third
                        // argument.
                        OpenUrlAction openAction = new OpenUrlAction(transactionId);
                        MessageDispatcher.INSTANCE.enqueue(openAction, false);
                      } else if ("1".equals(outcome)) {
                        final String productType = args[5];
                        final String productSkuId = args[6];
                        final Sku productKey =
                            new Sku(("0").equals(productType) ? defaultTypeCode : subTypeCode, productSkuId);

                        // The options are not loaded yet, so the purchase is completed once they are.
                        if (purchases == null) {
                          // Replaces any earlier pending purchase. BillingOptionsSorter completes
                          // it once the sorted options contain its SKU.
                          pendingPurchase =
                              new PendingPurchaseRunnable(
                                  productKey, token, transactionId, purchaseData, signature);
                          return;
                        }

                        Purchase pendingDetail = null;

                        // Linear search by SKU, and the first match wins.
                        for (final Purchase purchase : purchases) {
                          if (purchase.getSku().equals(productKey)) {
                            pendingDetail = purchase;

                            break;
                          }
                        }

                        // If no loaded option has this SKU, nothing is enqueued and any older
                        // pendingPurchase is left in place.
                        if (pendingDetail != null) {
                          pendingPurchase = null;

                          final AdHocPlayBillingAction action =
                              new AdHocPlayBillingAction(
                                  pendingDetail, token, transactionId, purchaseData, signature);

                          MessageDispatcher.INSTANCE.enqueue(action, false);
                        }
                      }
                    }
                  }
                });
          }
        };

    billingDelegate =
        new PurchaseManager(
            GoApplication.getAppInstance(),
            new PurchaseManager.BillingClientHolder() {
              public void onBillingUpdated(final int outcome) {
                // Forwards each store billing outcome code to the server as PSBU at low priority,
                // ignoring any response.
                CommandSender.sendWithArgs(
                    null,
                    null,
                    LoginState.LOGGED_IN,
                    CommandSender.ResponseMode.IGNORE,
                    QueuedTask.TaskPriority.LOW_PRIORITY,
                    "PSBU",
                    String.valueOf(outcome));
              }
            });

    // 添加app连接监听器
    ConnectionManager.INSTANCE.addListener(
            new ConnectionListener() {
              @Override
              public void onApplicationStateChange(
                  final ConnectionState connectionState, final LoginState loginState) {
                handler.post(
                    new Runnable() {
                      @Override
                      public void run() {
                        // Reload the offers once the app is connected and logged in.
                        if (connectionState == ConnectionState.CONNECTED
                            && loginState == LoginState.LOGGED_IN) {
                          fetchPurchaseHistory();
                        }
                      }
                    });
              }

              @Override
              public void onConnectionStateChange(
                  final ConnectionState connectionState, final LoginState loginState) {
                // N/A
              }

              @Override
              public void onSocketSendFailed() {
                // Irrelevant.
              }
            });
  }

  /**
   * Posts a {@link PurchaseProcessedNotifier} for the given product to the UI thread.
   */
  public void notifyPurchaseProcessed(Sku productKey, String purchaseData, String signature) {
    // Posting defers the listener call until the currently running main-thread task has finished,
    // even when the caller is already on that thread.
    handler.post(new PurchaseProcessedNotifier(this, productKey, purchaseData, signature));
  }

  /**
   * Launches the process to make an in-app billing purchase.
   *
   * @param activityContext The context to launch the purchase flow from.
   * @param purchase The purchase to launch.
   */
  public void launchPurchaseFlow(Activity activityContext, Purchase purchase) {
    final Sku productKey = purchase.getSku();
    QueuedTask.TaskPriority taskPriority = QueuedTask.TaskPriority.LOW_PRIORITY;
    LaunchFlowRunnable launchTask = new LaunchFlowRunnable(BillingManager.this, activityContext, purchase);
    // Sends PSCPI with the SKU id at low priority, in ALERT response mode. The LaunchFlowRunnable
    // passed as the first argument posts a LaunchFlowStep to the handler when it runs.
    CommandSender.sendWithArgs(
        launchTask,
        null,
        LoginState.LOGGED_IN,
        CommandSender.ResponseMode.ALERT,
        taskPriority,
        "PSCPI",
        productKey.skuId);
  }

  /**
   * Callback receiving the store details of the queried offers; the loaded options are sorted and
   * applied on the UI thread.
   */
  final class BillingQueryCallback implements PurchaseManager.PurchaseHistoryListener {

    /**
     * Gives BillingOptionsSorter access to the outer manager, because the sorter receives only the
     * callback.
     */
    final BillingManager manager = BillingManager.this;

    @Override
    public void onOfferListLoaded(List<Purchase> billingOptions) {
      // Sorting and applying are deferred to the main thread, whatever thread the store calls back
      // on.
      handler.post(new BillingOptionsSorter(this, billingOptions));
    }
  }

  /**
   * A purchase sent by the server before the options were loaded. It is completed once its
   * {@link Purchase} has been set.
   */
  public static final class PendingPurchaseRunnable implements Runnable {

    public final Sku productKey;

    public final String purchaseData;

    public final String signature;

    public final String paymentToken;

    public final String orderId;

    /**
     * Filled in by BillingOptionsSorter just before it calls run. run does nothing while it is
     * null.
     */
    public Purchase pendingDetail;

    public PendingPurchaseRunnable(
        Sku productKey, String paymentToken, String orderId, String purchaseData, String signature) {
      this.productKey = productKey;
      this.paymentToken = paymentToken;
      this.orderId = orderId;
      this.purchaseData = purchaseData;
      this.signature = signature;
    }

    @Override
    public void run() {
      if (pendingDetail == null) {
        return;
      }

      final AdHocPlayBillingAction adhocPurchaseAction =
          new AdHocPlayBillingAction(pendingDetail, paymentToken, orderId, purchaseData, signature);
      MessageDispatcher.INSTANCE.enqueue(adhocPurchaseAction, false);
    }
  }

  /**
   * Queries the store for the details of the offers in {@link #purchaseList}.
   */
  public final void queryProductDetails() {
    // A read-only view rather than a copy, so later changes to purchaseList show through it.
    final List<BaseOffer> offers = Collections.unmodifiableList(purchaseList);
    // A new callback is created for each query. Its results are sorted and applied by
    // BillingOptionsSorter.
    billingDelegate.queryPurchaseHistory(offers, new BillingQueryCallback());
  }

  /**
   * Requests the available offers from the server.
   */
  public final void fetchPurchaseHistory() {
    final ServerRequest httpRequest = new ServerRequest(AdRequest.PSBOG_SPEC, billingClient);
    httpRequest.responseHandler =
            new ServerRequest.ResponseHandler() {
              // Collects offers across the reply lines of one fetch. nextId numbers them in
              // arrival order from 0, so ids are unique only within a single fetch.
              private final List<BaseOffer> offers = new LinkedList<>();
              private final AtomicInteger nextId = new AtomicInteger(0);

              @Override
              public boolean onResponse(final String command, final String... args) {
                // Offer lines and PSBOGS return false, while PSBOGT and any unrecognized command
                // return true. PSBOGT is the line that hands the collected offers on.
                if ("PSBOC".equals(command)) {
                  final Sku productKey = new Sku(SkuType.IN_APP, args[0]);
                  // Only "1" marks a discount; any other value means no discount.
                  final boolean isDiscount = args[1].equals("1");
                  final CreditsOffer offer =
                          new CreditsOffer(productKey, nextId.getAndIncrement(), isDiscount);

                  offers.add(offer);
                  return false;
                } else if ("PSBOSU".equals(command)) {
                  final Sku productKey = new Sku(SkuType.SUBSCRIPTION, args[0]);
                  final boolean isBest = args[1].equals("1");
                  final SubscriptionOffer offer =
                          new SubscriptionOffer(productKey, nextId.getAndIncrement(), isBest);

                  offers.add(offer);
                  return false;
                } else if ("PSBOST".equals(command)) {
                  final Sku productKey = new Sku(SkuType.IN_APP, args[0]);
                  final String starLevelVal = args[1];

                  final StarLevel starLevel;
                  try {
                    // A non-numeric level becomes an IllegalArgumentException that names the
                    // value. Numeric values are mapped by StarLevel.fromValue.
                    starLevel = StarLevel.fromValue(TextFormatter.parseInt(starLevelVal));
                  } catch (final TextFormatter.NumberParseException e) {
                    throw new IllegalArgumentException(
                            starLevelVal + " is not a valid value for a star level.");
                  }

                  final boolean isDiscount = args[2].equals("1");
                  final StarLevelOffer offer =
                          new StarLevelOffer(productKey, starLevel, nextId.getAndIncrement(), isDiscount);

                  offers.add(offer);
                  return false;
                } else if ("PSBOGS".equals(command)) {
                  return false;
                } else if ("PSBOGT".equals(command)) {
                  // Read-only view of the collected offers, passed to handlePurchasesLoaded on the
                  // main thread.
                  final List<BaseOffer> offerList = Collections.unmodifiableList(offers);
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      handlePurchasesLoaded(offerList);
                    }
                  });
                }

                return true;
              }
            };
    httpRequest.dispatch();
  }

  /**
   * Called when the available offers have been loaded from the server.
   *
   * @param baseList The offers received from the server. If it is empty, no items are available
   *     for purchase.
   */
  public void handlePurchasesLoaded(final List<BaseOffer> baseList) {
    // Replaces the offer list and resets purchases to empty, so getPurchases returns an empty list
    // until the store results are sorted.
    purchaseList.clear();
    purchaseList.addAll(baseList);
    setPurchases(new LinkedList<Purchase>());

    // There are four cases. Not ready with offers: connect and return without querying. Not ready
    // with no offers: fall through and query an empty list. Ready with no offers: disconnect.
    // Ready with offers: query now.
    if (!billingDelegate.ready) {
      if (!baseList.isEmpty()) {
        billingDelegate.establishConnection();
        return;
      }
    } else if (baseList.isEmpty()) {
      billingDelegate.teardownConnection();
      return;
    }
    queryProductDetails();
  }

  /**
   * Null input sets purchases to null, and an empty list installs a new empty list. Otherwise the
   * entries are copied into the existing list, which is created if needed, so the caller's list
   * itself is never kept.
   */
  public final void setPurchases(List<Purchase> purchaseList) {

    if (purchaseList == null) {
      purchases = null;
    } else {
      if (purchaseList.size() == 0) {
        this.purchases = new LinkedList<>();
      } else {
        if (this.purchases == null) {
          this.purchases = new LinkedList<>();
        }

        this.purchases.clear();
        this.purchases.addAll(purchaseList);
      }
    }
  }

  /**
   * Returns a copy of the current purchase options, or null if none have been loaded.
   */
  public List<Purchase> getPurchases() {
    if (purchases == null) {
      return null;
    }

    /*
     * If there's a receipt on the local device that matches the backed option, automatically flag
     * that option as selected.
     */
    try {
      // Convert the stored, concatenated keys back into PurchaseToken instances, then flag
      // the matching Purchase.
      // 将存储的、连接的键转换回PurchaseToken实例，再标记匹配的purchase
      final Set<PurchaseToken> purchaseTokens = loadPurchases();
      // Marks every option whose SKU has a stored token. This method only sets the flag to true
      // and never clears it.
      for (PurchaseToken tokenKey : purchaseTokens) {
        for (Purchase offer : purchases) {
          if (offer.getSku().equals(tokenKey.productKey)) {
            /*Need to flag this Purchase as selected*/
            offer.setSelected(true);
            break;
          }
        }
      }
    } catch (UnsupportedEncodingException e) {
      // loadPurchases builds the whole set before any marking, so on failure no option is marked
      // and the list is still returned.
      FirebaseCrashlytics.getInstance().recordException(e);
    }

    // A new list that holds the same Purchase objects, so the flags set above remain on the
    // entries in purchases.
    return new ArrayList<>(purchases);
  }

  /**
   * Stores each token as "typeCode,skuId,encodedToken". URL-encoding keeps commas out of the
   * token, so fromString finds exactly three parts; for example, type code c, SKU "gold" and token
   * "a,b" give "c,gold,a%2Cb".
   */
  public static void savePurchases(Set<PurchaseToken> tokens)
      throws UnsupportedEncodingException {
    Set<String> squashedTokens = new HashSet<>();
    for (PurchaseToken token : tokens) {
      final String encodedAuthToken = URLEncoder.encode(token.token, "UTF-8");

      squashedTokens.add(
          token.productKey.type.code + "," + token.productKey.skuId + "," + encodedAuthToken);
    }

    // Overwrites the entire stored set under the purchased_tokens key.
    AppPrefs.putStringSet("purchased_tokens", squashedTokens);
  }

  /**
   * A missing key gives an empty set. A malformed entry makes fromString throw
   * IllegalArgumentException, which propagates to the caller.
   */
  public static Set<PurchaseToken> loadPurchases() throws UnsupportedEncodingException {
    Set<String> tokenRepresentations =
        AppPrefs.getStringSet("purchased_tokens", new HashSet<String>());
    HashSet<PurchaseToken> result = new HashSet<>();
    for (final String rep : tokenRepresentations) {
      PurchaseToken.fromString(rep);
      result.add(PurchaseToken.fromString(rep));
    }

    return result;
  }

  /**
   * Returns the stored entry whose purchase token equals {@code token}, or null.
   */
  public static PurchaseToken findPurchase(String token) throws UnsupportedEncodingException {
    // Matches on the decoded token alone and ignores the SKU. If several entries share a token,
    // HashSet iteration order decides which one is returned.
    Set<PurchaseToken> tokens = new HashSet<>();
    Set<String> sTokens =
        AppPrefs.getStringSet("purchased_tokens", new HashSet<String>());
    for (String sToken : sTokens) {
      tokens.add(PurchaseToken.fromString(sToken));
    }

    for (final PurchaseToken t : tokens) {
      if (t.token.equals(token)) {
        return t;
      }
    }

    return null;
  }
}
