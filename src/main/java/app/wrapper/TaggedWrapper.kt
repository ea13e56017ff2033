/*
 * Holds one payload object behind several interfaces, with an integer kind set by whichever
 * constructor built it. Each constructor picks the payload: a sign-in store, database driver,
 * content provider client, node set, spring, state cell, arc segment table and others. Each method
 * casts payload to the type it expects and delegates to it, so callers may only use the methods
 * that match the constructor they used. Some payloads nest: kind 11 holds a second wrapper, and
 * kind 23 may hold a kind-22 wrapper inside its delegate. A synchronized companion keeps one
 * shared context-built instance.
 */
package app.wrapper

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import android.view.View
import androidx.lifecycle.i0_2
import androidx.lifecycle.y_2
import androidx.room.c1_2
import androidx.room.z_2
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONException
import app.access.AccessNode
import app.access.NodeProviderBase
import app.access.NodeProviderV26
import app.activity.ResultCallback
import app.activity.ResultRecord
import app.base.Require
import app.cache.CacheDefaults
import app.cache.CacheEntry
import app.check.Checks
import app.compat.FallbackTicker
import app.dispatch.EditTextHelper
import app.dispatch.ObserverEntry
import app.driver.DatabaseHandle
import app.driver.DriverOpener
import app.flow.NullMarker
import app.fragment.FragmentHost
import app.fragment.FragmentRecord
import app.fragment.HostedFragment
import app.fragment.PendingLaunch
import app.input.TextWatcherHelper
import app.input.WrappedKeyListener
import app.insets.InsetsHandle
import app.key.EntryKey
import app.node.NodeOrder
import app.node.NodeSet
import app.node.TreeNode
import app.observe.ObserverList
import app.parcel.ParcelHelper
import app.provider.ProviderQuery
import app.query.SqlQueryAdapter
import app.registry.CallbackRegistry
import app.remote.RemoteCall
import app.request.RequestParcel
import app.session.ArcSegment
import app.session.FloatAnimations
import app.session.FloatSpec
import app.session.FloatSpring
import app.session.SessionCursor
import app.session.SpringDefaults
import app.session.VectorizedSpec
import app.signin.ServiceClient
import app.signin.ServiceProxy
import app.spec.SqliteDelegate
import app.sqlite.DatabaseDriver
import app.state.StateCell
import app.state.StateFactory
import app.task.TaskSource
import app.text.PathUtils
import app.timing.Clock
import app.timing.FixedSource
import app.timing.OffsetSource
import app.timing.PlatformTicker
import app.timing.TimeSource
import app.widget.InputView

open class TaggedWrapper : DriverOpener, ResultCallback, RemoteCall, ProviderQuery, FloatAnimations, VectorizedSpec {

    companion object {
        @JvmField
        var instance: TaggedWrapper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TaggedWrapper {
            // The first call decides the instance; later calls return it and ignore their context.
            // The field is a public var, so other code can replace or null it.
            return instance ?: TaggedWrapper(context).also { instance = it }
        }

        @JvmStatic
        @Synchronized
        fun getApplicationInstance(context: Context): TaggedWrapper {
            // If no instance exists yet, it is built from the application context rather than the
            // context passed in.
            return getInstance(context.applicationContext)
        }
    }

    /**
     * Only toString reads this tag, for values 5 and 29. Other methods cast payload without
     * checking it, so a mismatch fails with ClassCastException.
     */
    @JvmField
    val kind: Int

    @JvmField
    var payload: Any? = null

    /**
     * Builds one row of ArcSegment per interval between consecutive bMax values. bMin needs at
     * least bMax.size - 1 entries, and minCornerOffset needs at least bMax.size rows.
     */
    constructor(bMin: IntArray, bMax: FloatArray, minCornerOffset: Array<FloatArray>) {
        this.kind = 21
        val cornerOffsetLength = bMax.size - 1
        val segments = arrayOfNulls<Array<ArcSegment>>(cornerOffsetLength)
        // Modes 1 to 3 update the remembered direction; mode 3 flips it.
        var direction = 1
        // Any mode outside 0 to 5 keeps the previous classification. For modes [1, 3, 3] the steps
        // give direction 1 with class 1, then direction 2 with class 2, then direction 1 with
        // class 1.
        var typeClassification = 1
        for (index in 0 until cornerOffsetLength) {
            when (bMin[index]) {
                0 -> typeClassification = 3
                1 -> {
                    direction = 1
                    typeClassification = direction
                }
                2 -> {
                    direction = 2
                    typeClassification = direction
                }
                3 -> {
                    direction = if (direction != 1) 1 else 2
                    typeClassification = direction
                }
                4 -> typeClassification = 4
                5 -> typeClassification = 5
            }
            val currentMinCorner = minCornerOffset[index]
            val nextMinCorner = minCornerOffset[index + 1]
            val start = bMax[index]
            val end = bMax[index + 1]
            // One segment per (x, y) pair in the current row, rounding up. A row of 4 values gives
            // 2 segments.
            val cornerCount = currentMinCorner.size / 2 + currentMinCorner.size % 2
            // Each segment joins the corner pair in this row to the same pair in the next row,
            // across start to end. The next row must be at least as long as the current one.
            val cornerArray = Array(cornerCount) { corner ->
                ArcSegment(
                    typeClassification,
                    start,
                    end,
                    currentMinCorner[corner * 2],
                    currentMinCorner[corner * 2 + 1],
                    nextMinCorner[corner * 2],
                    nextMinCorner[corner * 2 + 1]
                )
            }
            segments[index] = cornerArray
        }
        this.payload = segments
    }

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    constructor(context: Context) {
        this.kind = 0
        val store = SignInStore.getInstance(context)
        this.payload = store
        // Refreshes the store before reading from it, so the account lookup below sees current
        // contents.
        store.refresh()
        val username = store.read("defaultGoogleSignInAccount")
        if (!TextUtils.isEmpty(username)) {
            // The options key is derived from the default account name, so it is only read when
            // that name is non-empty.
            val rawJson = store.read(SignInStore.key("googleSignInOptions", username))
            if (rawJson != null) {
                try {
                    // A malformed options string is caught and ignored, so construction still
                    // completes with the store as payload.
                    GoogleSignInOptions.a(rawJson)
                } catch (jsonException: JSONException) {
                }
            }
        }
    }

    constructor(key: EntryKey) {
        this.kind = 19
        this.payload = CacheEntry(CacheDefaults.empty, key)
    }

    constructor(driver: DatabaseDriver) {
        this.kind = 10
        this.payload = driver
    }

    constructor(kind: Int, marker: Char) {
        this.kind = kind
    }

    constructor(kind: Int, marker: Byte) {
        this.kind = kind
        // The byte only selects this overload. Any kind other than 5, 25 or 28 gets an
        // ObserverList with 16 empty slots.
        when (kind) {
            5 -> payload = NodeSet(NodeOrder.comparator)
            // Chooses the node provider class by API level: level 26 and above gets the V26
            // variant.
            25 -> payload = if (Build.VERSION.SDK_INT >= 26) NodeProviderV26(this) else NodeProviderBase(this)
            28 -> payload = if (Build.VERSION.SDK_INT >= 28) PlatformTicker() else FallbackTicker(19)
            else -> payload = ObserverList(arrayOfNulls<ObserverEntry>(16))
        }
    }

    constructor(view: View) {
        this.kind = 24
        // On API 30 and above the payload is an InsetsHandle with its view field also set. Earlier
        // levels use the other handle type.
        if (Build.VERSION.SDK_INT >= 30) {
            val handle = InsetsHandle(22, view)
            handle.view = view
            payload = handle
        } else {
            payload = i0_2(22, view)
        }
    }

    constructor(input: InputView, kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 11 nests a kind-9 wrapper that owns the EditTextHelper. enableCompatibilityMode
            // reaches the helper through exactly this two-level nesting.
            11 -> payload = TaggedWrapper(input, 9)
            else -> payload = EditTextHelper(input)
        }
    }

    constructor(context: Context, uri: Uri) {
        this.kind = 20
        // Stays null when no provider matches the uri. query and close both accept a null client.
        this.payload = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(size: Int) {
        this.kind = 2
        // incrementIndices casts this payload to StateCell holding an IntArray, so it pairs with
        // this constructor.
        this.payload = StateFactory.of(IntArray(size))
    }

    constructor(first: Float, second: Float, threshold: SessionCursor?) {
        this.kind = 23
        val constants = SpringDefaults.values
        // Without a threshold cursor, the delegate wraps a kind-22 wrapper, whose get returns its
        // FloatSpring.
        val animations = if (threshold != null) i0_2(first, second, threshold) else TaggedWrapper(first, second)
        this.payload = SqliteDelegate(animations)
    }

    constructor(first: Float, second: Float) {
        this.kind = 22
        this.payload = FloatSpring(first, second, 0.01f)
    }

    constructor(behavior: BottomSheetBehavior<*>) {
        this.kind = 6
        this.payload = behavior
        y_2(2, this)
    }

    override fun isReady(): Boolean {
        return false
    }

    /**
     * Sends the request one-way over the proxy's binder with transaction code 1 and no reply
     * parcel. The parcel holds the interface token, then 0 for an absent request or 1 followed by
     * the request itself.
     */
    override fun accept(p1: Any?, p2: Any?) {
        val client = p1 as ServiceClient
        val task = p2 as TaskSource
        val proxy = client.q() as ServiceProxy
        val request = payload as RequestParcel?
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.descriptor)
        val flag = ParcelHelper.flag
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            proxy.remote.transact(1, parcel, null, 1)
        } finally {
            // The parcel is recycled even when transact throws. In that case the exception
            // propagates and the task never gets a result.
            parcel.recycle()
        }
        task.setResult(null)
    }

    /**
     * A driver with no name serves only the ":memory:" path. Requesting "notes.db" from it logs
     * and returns null. A named driver accepts an identical path or one with the same canonical
     * form, and throws for anything else. Each successful call opens a new connection.
     */
    override fun openDatabase(path: String): DatabaseHandle? {
        val openDriver = payload as DatabaseDriver
        val databaseName = openDriver.databaseName
        val openedDatabaseName = path
        if (databaseName == null) {
            if (!openedDatabaseName.equals(":memory:")) {
                z_2.d("This driver is configured to open an in-memory database but a file-based named '$openedDatabaseName' was requested.")
                return null
            }
        } else if (!databaseName.equals(openedDatabaseName) &&
            !PathUtils.canonical(databaseName).equals(PathUtils.canonical(openedDatabaseName))
        ) {
            throw IllegalArgumentException(
                "This driver is configured to open a database named '${openDriver.databaseName}' but '$openedDatabaseName' was requested."
            )
        }
        return SqlQueryAdapter(openDriver.openConnection())
    }

    override fun query(packageName: Uri, projection: Array<String>?, selection: Array<String>?): Cursor? {
        val client = payload as ContentProviderClient? ?: return null
        try {
            // The selection is fixed to "query = ?", with the caller's array as its arguments, and
            // no sort order or cancellation.
            return client.query(packageName, projection, "query = ?", selection, null, null)
        } catch (exception: RemoteException) {
            // Only RemoteException is turned into a logged null result. Other exceptions from the
            // provider reach the caller.
            Log.w("FontsProvider", "Unable to query the content provider", exception)
            return null
        }
    }

    override fun close() {
        val client = payload as ContentProviderClient?
        client?.release()
    }

    override fun onActivityResult(p1: Any?) {
        val result = p1 as ResultRecord
        val host = payload as FragmentHost
        // Takes the head of the pending launches. If none is queued, the result is logged and
        // dropped.
        val launch = host.requestMap.pollFirst() as PendingLaunch?
        if (launch == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }
        val id = launch.background
        val id1 = launch.webView
        // Looks the fragment up by the launch's background field. The launch's webView field and
        // the result's two fields are then passed to it.
        val fragment: HostedFragment? = host.target.findActiveFragment(id)
        if (fragment == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $id")
            return
        }
        fragment.onViewSelected(id1, result.oldExpand, result.dialog)
    }

    override fun computeIntersection(slotOffset: Long, cursor1: SessionCursor, cursor2: SessionCursor, cursor3: SessionCursor): SessionCursor {
        return (payload as SqliteDelegate).derive(slotOffset, cursor1, cursor2, cursor3)
    }

    /**
     * An unattached node is reported through Checks.fail before the node is added to the
     * comparator-ordered set.
     */
    fun trackJoin(p0: TreeNode) {
        if (!p0.isAttached()) {
            Checks.fail("DepthSortedSet.add called on an unattached node")
        }
        (payload as NodeSet).add(p0)
    }

    /**
     * Returns the same spring for every index.
     */
    override fun get(index: Int): FloatSpec {
        return payload as FloatSpring
    }

    fun onViewAttached(position: Int, d: AccessNode?, optionsAdapter: String?, s: Bundle?) {}

    /**
     * Fixed sources pass through unchanged. Any other source is shifted by the negated clock
     * offset, so an offset of 250 gives OffsetSource(-250, node).
     */
    fun wrapNode(node: TimeSource): TimeSource {
        return if (node is FixedSource) {
            node
        } else {
            OffsetSource(-(payload as Clock).offset(), node)
        }
    }

    /**
     * Returns Nothing, so this suspends until the collection ends by cancellation or an exception.
     */
    suspend fun forwardTo(collector: c1_2): Nothing {
        (payload as StateCell).collect(collector)
    }

    override fun computeUnion(slotOffset: Long, cursor1: SessionCursor, cursor2: SessionCursor, cursor3: SessionCursor): SessionCursor {
        return (payload as SqliteDelegate).deriveUnion(slotOffset, cursor1, cursor2, cursor3)
    }

    override fun computeSize(cursor1: SessionCursor, cursor2: SessionCursor, cursor3: SessionCursor): Long {
        return (payload as SqliteDelegate).deriveSize(cursor1, cursor2, cursor3)
    }

    override fun supportsReverse(): Boolean {
        return true
    }

    override fun computeDifference(
        sessionCursor: SessionCursor,
        cursor1: SessionCursor,
        cursor2: SessionCursor
    ): SessionCursor {
        return (payload as SqliteDelegate).deriveDifference(sessionCursor, cursor1, cursor2)
    }

    fun findFragmentById(constants: Int): AccessNode? {
        return null
    }

    fun verifyState() {
    }

    fun getFragment(fragmentIndex: Int): AccessNode? {
        return null
    }

    /**
     * Number listeners and already-wrapped listeners are returned as they are, and null stays
     * null. Every other listener gets a new WrappedKeyListener.
     */
    fun wrapKeyListener(keyListener: KeyListener?): KeyListener? {
        if (keyListener !is NumberKeyListener) {
            if (keyListener is WrappedKeyListener) {
                return keyListener
            }
            if (keyListener == null) {
                return null
            }
            if (keyListener is NumberKeyListener) {
                return keyListener
            }
            return WrappedKeyListener(keyListener)
        }
        return keyListener
    }

    // Atomically bumps the counter at every index contained in the set.
    fun incrementIndices(set: Set<Int>) {
        // An empty set returns at once, without reading the cell.
        if (!set.isEmpty()) {
            val cell = payload as StateCell
            var prev: Any?
            var next: IntArray
            do {
                prev = cell.value
                val indices = prev as IntArray
                val size = indices.size
                // Each attempt builds a fresh array rather than changing the shared one, so a
                // failed compare-and-set leaves the cell untouched. For [0, 5, 2] and the set {1,
                // 3}, the result is [0, 6, 2]; index 3 is out of range and ignored.
                next = IntArray(size)
                for (i in 0 until size) {
                    next[i] = if (set.contains(i)) indices[i] + 1 else indices[i]
                }
            } while (!cell.compareAndSet(prev ?: NullMarker.placeholder, next))
        }
    }

    override fun toString(): String {
        return when (kind) {
            5 -> (payload as NodeSet).toString()
            // Kind 29 expects a String payload and brackets it, so "abc" prints as "<abc>".
            29 -> buildString {
                append('<')
                append(payload as String)
                append('>')
            }
            else -> super.toString()
        }
    }

    fun executePending() {
        (payload as FragmentRecord).manager.execPendingActions()
    }

    fun onRestoreState(paramTypes: Int, p1: Int, p2: Bundle?): Boolean {
        return false
    }

    /**
     * Reports an unattached node through Checks.fail, like trackJoin. Returns whether the node was
     * found in the set.
     */
    fun removeNode(node: TreeNode): Boolean {
        if (!node.isAttached()) {
            Checks.fail("DepthSortedSet.remove called on an unattached node")
        }
        return (payload as NodeSet).remove(node)
    }

    fun enableCompatibilityMode(enable: Boolean) {
        val helper = ((payload as TaggedWrapper).payload as EditTextHelper).watcher as TextWatcherHelper
        // Does nothing when the flag already matches. Otherwise any registered callback is removed
        // before the flag changes, whether enabling or disabling.
        if (helper.enabled != enable) {
            if (helper.callback != null) {
                val registry = CallbackRegistry.get()
                val callback = helper.callback
                Require.notNull(callback, "initCallback cannot be null")
                val lock = registry.lock
                // The registry's callback collection is changed only while holding the write lock.
                // The finally block releases the lock even if remove throws.
                lock.writeLock().lock()
                try {
                    registry.callbacks.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            helper.enabled = enable
            if (enable) {
                // Enabling reapplies the registry's loaded state to the helper's target.
                TextWatcherHelper.apply(helper.target, CallbackRegistry.get().loadState())
            }
        }
    }

    @Synchronized
    fun clear() {
        // Holds both this wrapper's monitor and the store's own lock while it clears every entry
        // in prefs.
        val store = payload as SignInStore
        val lock = store.lock
        lock.lock()
        try {
            store.prefs.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }
}
