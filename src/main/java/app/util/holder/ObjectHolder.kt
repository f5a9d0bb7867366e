/*
 * Acts as a multi-role object that keeps up to four untyped slots, plus a kind code set by the
 * constructor. Each constructor fills the slots for one role, and that role's methods cast the
 * slots back to the types it stored. The roles are marker icon drawing, emoji metadata indexing,
 * image capture pipeline setup, crop-region zoom, session message queueing, data store
 * initialisation, named message channels, serializer and parser registration, AES-CTR-HMAC key and
 * HMAC parameter building, camera use case adapter creation and spannable text. Calling a method
 * on an instance built for another role fails on the first cast or null slot.
 */
package app.util.holder

import adapter.IoOptions
import adapter.StreamSpecSource
import adapter.TargetOptions
import adapter.UseCaseAdapter

import aead.AesCtrHmacKey
import aead.AesCtrHmacParameters
import aead.PrefixVariant

import appcore.AppInstance

import binder.LifecycleConnection

import bytes.ByteSequence

import callbacks.ValueSink

import callbackutil.CaptureCallbacks
import callbackutil.ReaderWrapper

import camera2impl.CaptureOptionUnpacker
import camera2impl.ZoomStrategy

import camera2options.RequestOptionsBuilder

import cameracore.AdaptedCameraInfo
import cameracore.CameraRegistry
import cameracore.CameraSetups
import cameracore.CaptureConfigBundle
import cameracore.CaptureOptionKeys
import cameracore.FixedSurface
import cameracore.InternalCamera
import cameracore.OperationCanceledError
import cameracore.OptionPriority
import cameracore.ReaderProxy
import cameracore.SafeReaderProxy
import cameracore.UseCaseConfigSource
import cameracore.UseCaseOptionKeys

import capture.ImageProcessingNode
import capture.StreamSpecsCalculation

import channelkit.ChannelFactory

import characteristics.CharacteristicsCompat

import collections.CollectionHelpers

import composition.CompositionConfig
import composition.MetadataImageReader

import concurrent.FutureUtils

import coordination.CameraCoordination

import coroutinecontext.ExecutionContext

import coroutines.DeferredCompletion
import coroutines.IncompleteState
import coroutines.JobCore
import coroutines.JobHandle
import coroutines.JobKeys
import coroutines.Scopes

import datastore.CompletionBlock
import datastore.DataStoreCore
import datastore.InitTasksBlock
import datastore.MessageConsumer

import edges.Edge

import emoji.EmojiEntry
import emoji.EmojiNode

import executors.SerialExecutor

import factories.InstanceFactory
import factories.ProviderFactory

import flatbuffer.MetadataList

import futures.Completer
import futures.CompletionCallback

import helpers.CameraExecutors
import helpers.ReaderFactory
import helpers.ThreadChecks

import libraryinstall.LibraryInstaller

import libraryloading.SystemLoader

import mac.HmacOption
import mac.HmacParameters

import markers.BasePadding

import messaging.HandlerAdapter
import messaging.MessageEncoder
import messaging.MessageHandlerCallback
import messaging.OnLinksInboxStatusListener
import messaging.ReplyAdapter
import messaging.ReplyCallback

import metadata.MetadataItem

import mutex.MutexFactory
import mutex.MutexLock

import persistence.EventStore

import pipeline.CaptureInput
import pipeline.ErrorConsumer
import pipeline.ProgressCallback
import pipeline.ReaderCloser
import pipeline.RequestConsumer

import preconditions.Checks

import quirks.DeviceQuirkList

import registry.KeyParser
import registry.KeySerialization
import registry.KeySerializer
import registry.ParametersParser
import registry.ParametersSerialization
import registry.ParametersSerializer
import registry.ParserIndex
import registry.SerializationRegistry
import registry.SerializerIndex

import results.OperationCallback

import scheduling.WorkInitializer
import scheduling.WorkScheduler

import scopes.ContextScope

import secure.QueryOptions
import secure.SecretBytes

import sessions.LifecycleBinder
import sessions.SendMessagesTask
import sessions.SessionsController

import settings.SessionSettings

import support.Logger
import support.ReaderListener

import synchronization.SynchronizationGuard

import taskqueues.TaskQueueHandle

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Message
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.camera.core.CameraUseCaseAdapterProvider
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.compat.quirk.LowMemoryQuirk

import com.google.maps.android.R
import com.google.maps.android.ui.RotationLayout

import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.camera.g_2
import io.flutter.view.m_2
import io.flutter.view.o_2

import java.io.File
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayDeque
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque

import javax.crypto.Cipher
import javax.inject.Provider

// Multi-purpose holder whose behaviour depends on [kind].
class ObjectHolder : OperationCallback, ProviderFactory<Any>, ValueSink, ZoomStrategy, CameraUseCaseAdapterProvider {

    /**
     * Only read by get(), where 9 builds a sessions controller and every other value builds a work
     * initializer; the constructors otherwise set it just as a tag.
     */
    @JvmField
    val kind: Int

    /**
     * Slot meaning depends on the role; in the zoom role, first holds the camera characteristics,
     * second the current crop region, third the pending zoom completer and fourth the crop region
     * a capture result must echo.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    companion object {

        /**
         * Created lazily by getInstance with kind 0, which takes the else branch of the kind
         * constructor: three null slots and an empty ArrayDeque in fourth.
         */
        @JvmField
        var INSTANCE: ObjectHolder? = null

        /**
         * Synchronized on the companion, so two threads calling this for the first time still end
         * up with one shared instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ObjectHolder {
            if (INSTANCE == null) INSTANCE = ObjectHolder(0)
            return INSTANCE!!
        }

        /**
         * Picks, among messages whose what equals the given code, the one with the largest when
         * time; returns null when none match, and on equal times maxByOrNull keeps the first one
         * found.
         */
        @JvmStatic
        fun latestMessageWithWhat(
            objectHolder: ObjectHolder,
            messageQueue: ArrayList<Message>,
            what: Int,
        ): Message? {
            return messageQueue.filter { it.what == what }.maxByOrNull { it.getWhen() }
        }
    }

    /**
     * Leaves every slot null; the capture constructor uses this to make a fresh capture node whose
     * first, second and third later hold the primary reader, the secondary reader and the capture
     * input.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the four values as given, so the caller decides which role the slots serve.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Keeps the scope in first and the message consumer in second, and puts an unbounded channel
     * (capacity Int.MAX_VALUE) in third.
     */
    constructor(scope: ContextScope, onComplete: CompletionCallback, consumeMessage: MessageConsumer) {
        kind = 15
        first = scope
        second = consumeMessage
        third = ChannelFactory.create(Int.MAX_VALUE, null, 6)
        fourth = g_2(3)
        // The completion hook is only registered when the scope's context carries a job; without
        // one, onComplete is never attached here.
        val job = scope.context.get(JobKeys.JOB) as JobHandle?
        if (job != null) {
            job.invokeOnCompletion(CompletionBlock(onComplete, this))
        }
    }

    constructor(characteristics: CharacteristicsCompat) {
        // The crop region in second and the awaited region in fourth start null, so
        // getCropSensorRegion reports the full active array until a zoom ratio is set.
        kind = 22
        second = null
        fourth = null
        first = characteristics
    }

    constructor(backgroundDispatcher: ExecutionContext) {
        // The deque is bounded at 20 messages; queueMessage drops anything offered past that
        // limit.
        kind = 10
        first = backgroundDispatcher
        third = LinkedBlockingDeque<Message>(20)
        fourth = LifecycleConnection(1, this)
    }

    constructor(registry: SerializationRegistry) {
        // Copies each registry map into a new HashMap so later registrations here do not change
        // the source registry's maps; the slot order matches the register methods below.
        kind = 18
        first = HashMap<Any?, Any?>(registry.keySerializers)
        second = HashMap<Any?, Any?>(registry.keyParsers)
        third = HashMap<Any?, Any?>(registry.parametersSerializers)
        fourth = HashMap<Any?, Any?>(registry.parametersParsers)
    }

    constructor(context: Context) {
        kind = 2

        // setBackgroundPadded below reads second, so the inflated layout must be stored before the
        // background is applied.
        first = context
        val basePadding = BasePadding(context)
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.marker_text, null) as ViewGroup

        second = layout
        // The layout's first child is expected to be the rotation layout, which holds the text
        // view that makeIcon writes into.
        val rotationLayout =
            layout.getChildAt(0) as RotationLayout
        third = rotationLayout
        fourth = rotationLayout.findViewById<TextView>(R.id.text)

        basePadding.fillColor = Color.WHITE
        setBackgroundPadded(basePadding)
        (fourth as TextView?)?.setTextAppearance(
            context, R.style.ClusterIcons_TextAppearance
        )
    }

    constructor(
        messenger: OnLinksInboxStatusListener,
        name: String,
        codec: MessageEncoder,
        taskQueue: TaskQueueHandle?
    ) {
        // Slots for a named channel: first the channel name, second the messenger, third the codec
        // and fourth an optional task queue; registerCallback and getCallbacks read them.
        kind = 19
        second = messenger
        first = name
        third = codec
        fourth = taskQueue
    }

    constructor(
        cameraRepository: CameraRegistry,
        cameraCoordinator: CameraCoordination,
        useCaseConfigFactory: UseCaseConfigSource,
        streamSpecsCalculator: StreamSpecsCalculation
    ) {
        // Slots for the adapter provider: first the camera registry, second the coordinator, third
        // the use case config source and fourth the stream spec calculator.
        kind = 23
        this.first = cameraRepository
        this.second = cameraCoordinator
        this.third = useCaseConfigFactory
        this.fourth = streamSpecsCalculator
    }

    // Reads the emoji metadata list and indexes the code points of every entry.
    constructor(typeface: Typeface, metadataList: MetadataList) {
        kind = 21
        fourth = typeface
        first = metadataList
        third = EmojiNode(1024)
        // offset(6) gives the position of the entry list field, or 0 when the field is absent, and
        // an absent list counts as zero entries.
        val listOffset = metadataList.offset(6)
        val listLength: Int
        if (listOffset != 0) {
            // The int at the field is a relative offset to the vector, and the int at the vector
            // start is its element count; for example, a field at 100 holding 40 points to a
            // vector at 140 whose first int is the length.
            val vectorField = listOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorField) + vectorField
            listLength = metadataList.buffer.getInt(vectorStart)
        } else {
            listLength = 0
        }
        // Two chars are reserved per entry because Character.toChars writes one or two UTF-16
        // chars; entry 3 writes at chars 6 and 7, and a one-char id leaves the second char as
        // zero.
        second = CharArray(listLength * 2)
        // Reads the same field as above, so entryCount equals listLength and every entry has its
        // char pair.
        val entriesOffset = metadataList.offset(6)
        val entryCount: Int
        if (entriesOffset != 0) {
            val vectorField = entriesOffset + metadataList.position
            val vectorStart = metadataList.buffer.getInt(vectorField) + vectorField
            entryCount = metadataList.buffer.getInt(vectorStart)
        } else {
            entryCount = 0
        }
        for (index in 0 until entryCount) {
            val entry = EmojiEntry(this, index)
            val idItem: MetadataItem = entry.metadataItem()
            // Field 4 of each item holds its id; when the field is absent, code point 0 is
            // written.
            val idOffset = idItem.offset(4)
            Character.toChars(
                if (idOffset != 0) idItem.buffer.getInt(idOffset + idItem.position) else 0,
                second as CharArray,
                index * 2
            )
            val lengthItem: MetadataItem = entry.metadataItem()
            // Field 16 is the entry's code point vector, and its length is read through the same
            // relative-offset indirection used for the list.
            val codepointsOffset = lengthItem.offset(16)
            val codepointCount: Int
            if (codepointsOffset != 0) {
                val vectorField = codepointsOffset + lengthItem.position
                val vectorStart = lengthItem.buffer.getInt(vectorField) + vectorField
                codepointCount = lengthItem.buffer.getInt(vectorStart)
            } else {
                codepointCount = 0
            }
            // An entry whose code point vector is missing or empty fails this check and stops the
            // whole constructor.
            Checks.checkArgument("invalid metadata codepoint length", codepointCount > 0)
            val rootNode = third as EmojiNode
            val putItem: MetadataItem = entry.metadataItem()
            val putOffset = putItem.offset(16)
            val putLength: Int
            if (putOffset != 0) {
                val vectorField = putOffset + putItem.position
                val vectorStart = putItem.buffer.getInt(vectorField) + vectorField
                putLength = putItem.buffer.getInt(vectorStart)
            } else {
                putLength = 0
            }
            // Passes the entry with the index range 0 to count − 1, so an entry with three code
            // points is put with the range 0 to 2.
            rootNode.put(entry, 0, putLength - 1)
        }
    }

    constructor(config: CaptureConfigBundle, size: Size, characteristics: CameraCharacteristics, virtualCamera: Boolean) {
        kind = 1
        // Setup must run on the main thread, and release checks the same thing.
        ThreadChecks.checkMainThread()
        first = config
        // Without an option unpacker the config cannot be turned into capture settings, so
        // construction stops and names the target, or the config's toString when no target name is
        // set.
        val unpacker = config.retrieveOption(UseCaseOptionKeys.CAPTURE_OPTION_UNPACKER, null) as CaptureOptionUnpacker?
        if (unpacker == null) {
            val fallbackName = config.toString()
            throw IllegalStateException(
                "Implementation is missing option unpacker for " +
                    (config.retrieveOption(TargetOptions.TARGET_NAME, fallbackName) as String)
            )
        }
        // The unpacked builder is built here but not stored.
        val captureBuilder = SafeReaderProxy()
        unpacker.unpack(config, captureBuilder)
        captureBuilder.build()
        val captureNode = ObjectHolder(1, false)
        second = captureNode
        val defaultExecutor = CameraExecutors.ioExecutor()
        val executor = config.retrieveOption(IoOptions.IO_EXECUTOR, defaultExecutor) as Executor?
        Objects.requireNonNull(executor)
        val quirks = DeviceQuirkList.QUIRKS
        val processingNode = ImageProcessingNode()
        // When the low memory quirk is present, processing runs through a serial executor over the
        // configured executor, so images are processed one at a time.
        processingNode.executor = if (quirks.get(LowMemoryQuirk::class.java) != null) {
            SerialExecutor(executor)
        } else {
            executor
        }
        processingNode.quirks = quirks
        processingNode.hasIncorrectJpegMetadataQuirk = quirks.contains(IncorrectJpegMetadataQuirk::class.java)
        third = processingNode
        val outputFormats = ArrayList<Int>()
        // When this option is non-zero, two output formats are produced and a second reader is
        // created later. Otherwise one format is used: the buffer format if set, else the output
        // format if it is JPEG_R or RAW_SENSOR, else JPEG.
        if ((config.retrieveOption(CaptureOptionKeys.RAW_JPEG_FORMAT, 0) as Int) != 0) {
            outputFormats.add(ImageFormat.RAW_SENSOR)
            outputFormats.add(ImageFormat.JPEG)
        } else {
            val bufferFormat = config.retrieveOption(CaptureConfigBundle.BUFFER_FORMAT, null) as Int?
            val format: Int
            if (bufferFormat != null) {
                format = bufferFormat
            } else {
                val outputFormat = config.retrieveOption(CaptureOptionKeys.OUTPUT_FORMAT, null) as Int?
                format = if (outputFormat != null && outputFormat == ImageFormat.JPEG_R) ImageFormat.JPEG_R
                else if (outputFormat != null && outputFormat == ImageFormat.RAW_SENSOR) ImageFormat.RAW_SENSOR else ImageFormat.JPEG
            }
            outputFormats.add(format)
        }
        // Every reader below is created with this input format, even in the two-format case.
        val inputFormat = config.inputFormat()
        val provider = config.retrieveOption(CaptureConfigBundle.READER_PROXY_PROVIDER, null) as ImageReaderProxyProvider?
        val requestEdge = Edge()
        val errorEdge = Edge()
        val captureInput = CaptureInput(size, inputFormat, outputFormats, virtualCamera, provider, requestEdge, errorEdge)
        fourth = captureInput
        // A capture node can be wired only once; a node that already has a reader or input fails
        // here.
        Checks.checkState(
            "CaptureNode does not support recreation yet.",
            captureNode.third == null && captureNode.first == null
        )
        captureNode.third = captureInput
        val progressCallback = ProgressCallback(0, captureNode)
        // More than one format exists only when the raw plus JPEG option was set, as described in
        // the format comment above.
        val hasSecondaryFormat = outputFormats.size > 1
        val reader: ReaderProxy
        val secondaryReader: MetadataImageReader?
        val requestConsumer: RequestConsumer
        // A non-virtual camera with no custom reader provider gets metadata readers whose capture
        // callbacks feed the progress callback; otherwise a plain reader is wrapped and the other
        // request consumer variant is used.
        if (!virtualCamera && provider == null) {
            if (hasSecondaryFormat) {
                // In the two-format case, the primary reader receives JPEG and a second reader
                // receives RAW_SENSOR, each allowing up to 4 images.
                val jpegReader = MetadataImageReader(size.width, size.height, ImageFormat.JPEG, 4)
                reader = jpegReader
                CaptureCallbacks.attach(progressCallback, jpegReader.captureCallback)
                val rawReader = MetadataImageReader(size.width, size.height, ImageFormat.RAW_SENSOR, 4)
                CaptureCallbacks.attach(progressCallback, rawReader.captureCallback)
                secondaryReader = rawReader
            } else {
                val metadataReader = MetadataImageReader(size.width, size.height, inputFormat, 4)
                reader = metadataReader
                CaptureCallbacks.attach(progressCallback, metadataReader.captureCallback)
                secondaryReader = null
            }
            requestConsumer = RequestConsumer(0, captureNode)
        } else {
            val wrappedReader = if (provider != null) {
                provider.newInstance(size.width, size.height, inputFormat, 4, 0L)
            } else {
                ReaderFactory.createReader(size.width, size.height, inputFormat, 4)
            }
            reader = ReaderWrapper(2, wrappedReader)
            requestConsumer = RequestConsumer(1, captureNode)
            secondaryReader = null
        }
        val surface = reader.getSurface()
        Objects.requireNonNull(surface)
        // The surface is set once; together with the check above, this prevents a second wiring of
        // the same input.
        Checks.checkState("The surface is already set.", captureInput.surface == null)
        captureInput.surface = FixedSurface(surface, size, inputFormat)
        // The node keeps the reader inside a SafeReaderProxy, and release later reads this wrapper
        // back to close it.
        captureNode.first = SafeReaderProxy(reader)
        // The direct executor runs the image listener on the thread that delivers the image, with
        // no hand-off.
        reader.setOnImageAvailableListener(ReaderListener(3, captureNode), CameraExecutors.directExecutor())
        // The secondary surface and reader are wired only in the two-format case with a secondary
        // reader.
        if (hasSecondaryFormat && secondaryReader != null) {
            val secondarySurface = secondaryReader.getSurface()
            Checks.checkState("The secondary surface is already set.", captureInput.secondarySurface == null)
            captureInput.secondarySurface = FixedSurface(secondarySurface, size, inputFormat)
            captureNode.second = SafeReaderProxy(secondaryReader)
            secondaryReader.setOnImageAvailableListener(ReaderListener(3, captureNode), CameraExecutors.directExecutor())
        }
        requestEdge.listener = requestConsumer
        errorEdge.listener = ErrorConsumer(0, captureNode)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 8 stores an empty set with a loader and an installer, kind 18 starts four empty
        // registry maps, and any other kind leaves first to third null with an empty deque in
        // fourth.
        when (kind) {
            8 -> {
                val loader = SystemLoader(11)
                val installer = LibraryInstaller(11)
                first = HashSet<Any?>()
                second = loader
                third = installer
            }

            18 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = HashMap<Any?, Any?>()
            }

            else -> {
                first = null
                second = null
                third = null
                fourth = ArrayDeque<Any?>()
            }
        }
    }

    constructor(cipher: Cipher) {
        // Only the cipher is kept, in second; every other slot starts null.
        kind = 7
        first = null
        second = cipher
        third = null
        fourth = null
    }

    constructor(dataStore: DataStoreCore, initTasks: List<*>) {
        kind = 14
        fourth = dataStore
        // Slots for the data store role: first a mutex, second a completion job created with no
        // parent, third a mutable copy of the init tasks and fourth the store.
        first = MutexFactory.create()
        val job: JobCore = DeferredCompletion(true)
        job.initParentJob(null)
        second = job
        third = CollectionHelpers.toMutableList(initTasks)
    }

    constructor(name: String?, args: Array<String>?, extra: String?, options: QueryOptions?) {
        kind = 16
        first = name
        second = args
        fourth = extra
        third = options
    }

    // Runs the init tasks once under the mutex, then completes the job.
    suspend fun runInitIfNeeded() {
        // A fast check without the lock; once the job is complete, later calls return at once.
        val job = second as DeferredCompletion
        if (JobCore.STATE.get(job) !is IncompleteState) {
            return
        }
        val mutex = first as MutexLock
        mutex.lock()
        try {
            // Checked again under the lock because another caller may have finished init while
            // this one waited; the job is completed only after the tasks return.
            if (JobCore.STATE.get(job) is IncompleteState) {
                runInitTasks()
                job.complete(Unit)
            }
        } finally {
            // Unlocking in finally releases the mutex even when a task throws; the job then stays
            // incomplete, so the next call runs the tasks again.
            mutex.unlock(null)
        }
    }

    /**
     * With pending tasks, the state is produced under the store coordinator's lock through the
     * init tasks block; with null or empty tasks, the state is read straight from the store;
     * either way the result updates the cache.
     */
    suspend fun runInitTasks() {
        val store = fourth as DataStoreCore
        val tasks = third as List<*>?
        val state = if (tasks != null && !tasks.isEmpty()) {
            store.coordinator().lock(InitTasksBlock(store, this, null))
        } else {
            DataStoreCore.readState(store, false)
        }
        store.cache.update(state)
    }

    /**
     * Encodes the message with the codec and sends it on the named channel; a reply adapter is
     * made only when a callback is given, otherwise null is passed as the reply handler.
     */
    fun registerCallback(message: Any?, callback: ReplyCallback?) {
        (second as OnLinksInboxStatusListener).send(
            first as String,
            (third as MessageEncoder).encode(message),
            callback?.let { ReplyAdapter(0, this, it) })
    }

    /**
     * drainTo empties the bounded queue into a local list, so each queued message is handed off
     * once, and the new message is appended so it is sent after the earlier ones.
     */
    fun sendMessageCode(messageCode: Int) {
        val queue = third as LinkedBlockingDeque<Message>

        val messageQueue = arrayListOf<Message>()
        queue.drainTo(messageQueue)

        // Builds a message with no target, the given what code and both arguments set to 0.
        val newMessage = Message.obtain(
            null,
            messageCode,
            0,
            0
        )

        messageQueue.add(newMessage)

        // Sending runs as a coroutine in a scope built from the background dispatcher stored in
        // first, so this call returns without waiting for delivery.
        Scopes.launch(
            Scopes.scopeOf(first as ExecutionContext),
            SendMessagesTask(this, messageQueue, null)
        )
    }

    /**
     * Copies the drawable's padding onto the layout, so the text sits inside the background's
     * padded area; getPadding fills the Rect in place.
     */
    fun setBackgroundPadded(drawable: Drawable) {
        (second as ViewGroup).setBackgroundDrawable(drawable)
        val padding = Rect()
        drawable.getPadding(padding)
        (second as ViewGroup).setPadding(padding.left, padding.top, padding.right, padding.bottom)
    }

    /**
     * Sets the handler on the named channel, using the queued variant only when a task queue was
     * supplied; a null handler is passed on as null.
     */
    fun getCallbacks(handler: MessageHandlerCallback?) {
        val channel = first as String
        val messenger = second as OnLinksInboxStatusListener
        val taskQueue = fourth as TaskQueueHandle?
        if (taskQueue != null) {
            messenger.setQueuedMessageHandler(
                channel,
                if (handler != null) HandlerAdapter(1, this, handler) else null,
                taskQueue
            )
            return
        }
        messenger.setMessageHandler(
            channel,
            if (handler != null) HandlerAdapter(1, this, handler) else null
        )
    }

    /**
     * Completes the pending zoom only when the result's request used the same crop region that
     * setZoomRatio recorded; both slots are then cleared so later results cannot complete it
     * again.
     */
    override fun onCaptureResult(result: TotalCaptureResult) {
        val pendingCompleter = third as Completer?
        if (pendingCompleter != null) {
            val captureRequest = result.request
            // A result with no request yields null here, so it never matches.
            val resultZoomCropRegion = captureRequest?.get(CaptureRequest.SCALER_CROP_REGION)
            val captureRequestZoomCropRegion = fourth as Rect?
            if (captureRequestZoomCropRegion != null && captureRequestZoomCropRegion == resultZoomCropRegion) {
                pendingCompleter.set(null)
                third = null
                fourth = null
            }
        }
    }

    /**
     * Stores the value in second as is; in the zoom role, second is the crop region read by
     * addRequestOption and getCropSensorRegion.
     */
    override fun setResult(cropRegion: Any?) {
        second = cropRegion
    }

    /**
     * Adds the crop region with REQUIRED priority; when no zoom has been set, no option is added.
     */
    override fun addRequestOption(builder: RequestOptionsBuilder) {
        val cropRegion = second as Rect?
        if (cropRegion != null) {
            builder.setCaptureRequestOption(CaptureRequest.SCALER_CROP_REGION, cropRegion, OptionPriority.REQUIRED)
        }
    }

    /**
     * For a 4000×3000 sensor at ratio 2, the crop is 2000×1500, the left edge is 1000 and the top
     * is 750, giving Rect(1000, 750, 3000, 2250).
     */
    override fun setZoomRatio(zoomRatio: Float, completer: Completer) {
        val sensorRect =
            (first as CharacteristicsCompat).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect

        // Get crop width for zoom ratio based on the full size viewport.
        val cropWidth = sensorRect.width() / zoomRatio
        val cropHeight = sensorRect.height() / zoomRatio

        // Top left corner of the centered crop rect.
        val left = (sensorRect.width() - cropWidth) / 2f
        val top = (sensorRect.height() - cropHeight) / 2f

        // Crop the center of full size sensor array area.
        second = Rect(
            left.toInt(),
            top.toInt(),
            (left + cropWidth).toInt(),
            (top + cropHeight).toInt(),
        )

        // When new zoom ratio is set, cancel(fail) the previous one if there is any.
        (third as Completer?)?.setException(OperationCanceledError("There is a new zoomRatio being set"))

        // Records the region that a later capture result must carry, and keeps the completer until
        // onCaptureResult or resetZoom settles it.
        fourth = second
        third = completer
    }

    /**
     * Marks the error with the fixed string in first, and keeps the description in third and the
     * error value in fourth.
     */
    override fun setError(error: Any?, description: String?) {
        first = "sqlite_error"
        third = description
        fourth = error
    }

    /**
     * Returns the active zoom crop, or the full active array size when no crop is set.
     */
    override fun getCropSensorRegion(): Rect {
        val cropRegion = second as Rect?
        if (cropRegion != null) {
            return cropRegion
        }
        return (first as CharacteristicsCompat).get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) as Rect
    }

    /**
     * A missing value or a value below 1 becomes 1.0, so 0.5 gives 1.0 and 8.0 gives 8.0.
     */
    override fun getMaxZoom(): Float {
        val maxZoom =
            (first as CharacteristicsCompat).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        return if (maxZoom == null) 1.0f else {
            if (maxZoom < 1.0f) 1.0f else maxZoom
        }
    }

    /**
     * Each call builds a new object, resolving every dependency from its provider at that moment;
     * only kind 9 yields a sessions controller, and any other kind yields a work initializer.
     */
    override fun get(): Any {
        when (kind) {
            9 -> {
                return SessionsController(
                    (first as InstanceFactory<*>).instance as AppInstance,
                    (second as Provider<*>).get() as SessionSettings,
                    (third as Provider<*>).get() as ExecutionContext,
                    (fourth as Provider<*>).get() as LifecycleBinder
                )
            }

            else -> {
                return WorkInitializer(
                    (first as Provider<*>).get() as Executor,
                    (second as Provider<*>).get() as EventStore,
                    (third as LazyProvider).get() as WorkScheduler,
                    (fourth as Provider<*>).get() as SynchronizationGuard,
                )
            }
        }
    }

    override fun getMinZoom(): Float {
        return 1.0f
    }

    /**
     * Clears the crop so requests return to the full sensor, and fails any pending zoom, since no
     * capture result will complete it.
     */
    override fun resetZoom() {
        fourth = null
        second = null
        (third as Completer?)?.setException(OperationCanceledError("Camera is not active."))
        third = null
    }

    /**
     * Returns null when there is no text; otherwise it adds spans from the attribute list in
     * second, then a URL span and a locale span that cover the whole text.
     */
    fun toSpannableString(): SpannableString? {
        val msg = first as String?
        if (msg == null) {
            return null
        }

        val message = SpannableString(msg)
        val attributes = second as List<o_2>?
        if (attributes != null) {
            for (attribute in attributes) {
                // Ordinal 0 adds a verbatim text-to-speech span and ordinal 1 adds a locale span;
                // any other ordinal adds nothing.
                when (attribute.c.ordinal) {
                    0 -> message.setSpan(
                        TtsSpan.Builder<TtsSpan.Builder<*>>(TtsSpan.TYPE_VERBATIM).build(),
                        attribute.a, attribute.b, 0
                    )

                    1 -> {
                        val localeAttribute = attribute as m_2
                        val locale = Locale.forLanguageTag(localeAttribute.d)
                        message.setSpan(
                            LocaleSpan(locale),
                            attribute.a,
                            attribute.b,
                            0
                        )
                    }

                    else -> {}
                }
            }
        }
        // An empty or null link adds no URL span.
        val urlLink = fourth as String?
        if (!urlLink.isNullOrEmpty()) {
            message.setSpan(URLSpan(urlLink), 0, msg.length, 0)
        }

        // A non-empty language tag in third becomes a locale span over the whole message.
        val locale = third as String?
        if (!locale.isNullOrEmpty()) {
            val contentLocale =
                Locale.forLanguageTag(locale)
            message.setSpan(
                LocaleSpan(contentLocale),
                0, msg.length, 0
            )
        }
        return message
    }

    @Throws(GeneralSecurityException::class)
    fun buildKey(): AesCtrHmacKey {
        // Requires the parameters in first, the AES key bytes in second and the HMAC key bytes in
        // third; fourth is the optional ID requirement.
        if (first == null) {
            throw GeneralSecurityException("Cannot build without parameters")
        }
        if (second == null) {
            throw GeneralSecurityException("Cannot build without key material")
        }
        if (third == null) {
            throw GeneralSecurityException("Cannot build without key material")
        }

        // Each key's length must match the size its parameters declare; a 16-byte size with 32
        // bytes of material is rejected.
        if (
            (first as AesCtrHmacParameters).aesKeySizeBytes != ((second as SecretBytes).bytes as ByteSequence).data.size
        ) throw GeneralSecurityException("AES key size mismatch")

        if (
            (first as AesCtrHmacParameters).hmacKeySizeBytes != ((third as SecretBytes).bytes as ByteSequence).data.size
        ) throw GeneralSecurityException("HMAC key size mismatch")

        // The prefix variant and the ID requirement must agree: NO_PREFIX needs no ID and yields
        // an empty prefix, while the other variants need an ID.
        val outputPrefix = if ((first as AesCtrHmacParameters).variant !== PrefixVariant.NO_PREFIX && (fourth as Int?) == null) {
            throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
        } else if ((first as AesCtrHmacParameters).variant === PrefixVariant.NO_PREFIX && (fourth as Int?) != null) {
            throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
        } else if ((first as AesCtrHmacParameters).variant === PrefixVariant.NO_PREFIX) {
            ByteSequence.copyFrom(byteArrayOf())
        } else if ((first as AesCtrHmacParameters).variant === PrefixVariant.CRUNCHY) {
            // Builds a 5-byte prefix of one marker byte and the ID in ByteBuffer's default
            // big-endian order; ID 0x01020304 gives 00 01 02 03 04 here and 01 01 02 03 04 for
            // TINK.
            ByteSequence.copyFrom(
                ByteBuffer.allocate(5)
                    .put(0.toByte())
                    .putInt(fourth as Int)
                    .array()
            )
        } else if ((first as AesCtrHmacParameters).variant === PrefixVariant.TINK) {
            ByteSequence.copyFrom(
                ByteBuffer.allocate(5)
                    .put(1.toByte())
                    .putInt(fourth as Int)
                    .array()
            )
        } else {
            throw IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: " + (first as AesCtrHmacParameters).variant)
        }
        return AesCtrHmacKey(
            first as AesCtrHmacParameters, second as SecretBytes, third as SecretBytes, outputPrefix, fourth as Int?
        )
    }

    @Throws(GeneralSecurityException::class)
    fun buildParameters(): HmacParameters {
        // Reads the key size, tag size, hash type and variant from the four slots; each must be
        // set before any range check runs.
        val keySizeBytes = first as Int?
        val tagSizeBytes = second as Int?
        val hashType = third as HmacOption?
        val variant = fourth as HmacOption?

        if (keySizeBytes == null) {
            throw GeneralSecurityException("key size is not set")
        }
        if (tagSizeBytes == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (hashType == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (variant == null) {
            throw GeneralSecurityException("variant is not set")
        }
        // Keys shorter than 16 bytes are rejected with InvalidAlgorithmParameterException, which
        // is a GeneralSecurityException.
        if (keySizeBytes < 16) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size in bytes %d; must be at least 16 bytes", keySizeBytes
                )
            )
        }
        // Tags must be at least 10 bytes, and the branches below cap each tag at its hash's output
        // size.
        if (tagSizeBytes < 10) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid tag size in bytes %d; must be at least 10 bytes", tagSizeBytes
                )
            )
        }
        // The limits are 20, 28, 32, 48 and 64 bytes for SHA1 through SHA512, so SHA256 with a
        // 33-byte tag is rejected.
        if (hashType === HmacOption.SHA1) {
            if (tagSizeBytes > 20) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        tagSizeBytes
                    )
                )
            }
        } else if (hashType === HmacOption.SHA224) {
            if (tagSizeBytes > 28) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        tagSizeBytes
                    )
                )
            }
        } else if (hashType === HmacOption.SHA256) {
            if (tagSizeBytes > 32) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        tagSizeBytes
                    )
                )
            }
        } else if (hashType === HmacOption.SHA384) {
            if (tagSizeBytes > 48) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        tagSizeBytes
                    )
                )
            }
        } else if (hashType === HmacOption.SHA512) {
            if (tagSizeBytes > 64) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        tagSizeBytes
                    )
                )
            }
        } else {
            throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
        }
        return HmacParameters(
            keySizeBytes,
            tagSizeBytes,
            variant,
            hashType,
        )
    }

    fun release() {
        // Must run on the main thread, on a holder built by the capture constructor whose second
        // is the capture node.
        ThreadChecks.checkMainThread()
        val captureInput =
            (second as ObjectHolder).third as CaptureInput?
        Objects.requireNonNull(captureInput)

        val primaryReader = (second as ObjectHolder).first as SafeReaderProxy?
        Objects.requireNonNull(primaryReader)

        val secondaryReader = (second as ObjectHolder).second as SafeReaderProxy?
        val inputSurface =
            captureInput!!.surface
        Objects.requireNonNull(inputSurface)
        // The primary reader is closed only after the input surface's termination future
        // completes, so the reader is not closed while the surface is still in use.
        inputSurface!!.close()
        FutureUtils.nonCancellationPropagating(inputSurface.terminationFuture)
            .addListener(ReaderCloser(primaryReader, 0), CameraExecutors.directExecutor())
        // A postview surface is optional; when present, it is closed with its own closer and no
        // reader.
        if (captureInput.postviewSurface != null) {
            captureInput.postviewSurface!!.close()
            FutureUtils.nonCancellationPropagating(captureInput.postviewSurface!!.terminationFuture)
                .addListener(ReaderCloser(null, 1), CameraExecutors.directExecutor())
        }

        // The secondary surface is closed only in the two-format case, and its reader follows once
        // that surface terminates.
        if (captureInput.outputFormats!!.size > 1 && captureInput.secondarySurface != null) {
            captureInput.secondarySurface!!.close()
            FutureUtils.nonCancellationPropagating(captureInput.secondarySurface!!.terminationFuture)
                .addListener(ReaderCloser(secondaryReader, 2), CameraExecutors.directExecutor())
        }
    }

    /**
     * Builds an adapter for a single camera: no secondary camera or info, the default setup and
     * the default composition config for both slots.
     */
    override fun provide(cameraId: String): UseCaseAdapter {
        val camera = (first as CameraRegistry).getCamera(cameraId)
        val cameraInfo = camera.cameraInfo()
        val setup = CameraSetups.DEFAULT
        val adapterCameraInfo = AdaptedCameraInfo(cameraInfo, setup)
        val coordinator = second as CameraCoordination
        val calculator = fourth as StreamSpecSource
        val configFactory = third as UseCaseConfigSource
        val settings = CompositionConfig.DEFAULT
        return UseCaseAdapter(camera, null, adapterCameraInfo, null, settings, settings, coordinator, calculator, configFactory)
    }

    /**
     * Passes every argument through unchanged; only the coordinator, the stream spec source and
     * the config source come from the slots.
     */
    override fun provide(
        camera: InternalCamera,
        secondaryCamera: InternalCamera?,
        adapterCameraInfo: AdaptedCameraInfo,
        secondaryAdapterCameraInfo: AdaptedCameraInfo?,
        compositionSettings: CompositionConfig,
        secondaryCompositionSettings: CompositionConfig
    ): UseCaseAdapter {
        return UseCaseAdapter(
            camera, secondaryCamera, adapterCameraInfo, secondaryAdapterCameraInfo, compositionSettings,
            secondaryCompositionSettings, second as CameraCoordination, fourth as StreamSpecSource,
            third as UseCaseConfigSource
        )
    }

    /**
     * Maps the name to the platform library file name, for example libflutter.so on Android,
     * inside the app-private lib directory; whether the file exists is not checked.
     */
    fun getLibraryFile(context: Context): File {
        val libraryName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", Context.MODE_PRIVATE), libraryName)
    }

    fun hasNetworkStatePermission(context: Context): Boolean {
        // The permission result is cached in third on the first call, so later calls reuse it
        // without asking again.
        if ((third as Boolean?) == null) {
            third = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }
        // Logs only when the permission is missing and debug logging is enabled for the tag.
        if (!(third as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return third as Boolean
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        // Same caching as above, with the result kept in second.
        if ((second as Boolean?) == null) {
            second = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }
        if (!(second as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest"
            )
        }
        return second as Boolean
    }

    fun log(format: String, vararg args: Any?) {
        // Always formats with Locale.US, so numbers do not follow the device locale.
        val message = String.format(Locale.US, format, *args)
        // The formatted text is passed on only when fourth holds a logger; otherwise the call has
        // no effect.
        if ((fourth as Logger?) != null) {
            FlutterJNI.a(message)
        }
    }

    fun makeIcon(text: String): Bitmap {
        // When there is no text view, the icon is drawn with whatever the view shows already.
        val view = fourth as TextView?
        if (view != null) {
            view.text = text
        }
        // UNSPECIFIED lets the layout choose its natural size; it is then laid out at the origin
        // with exactly that size.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val group = second as ViewGroup
        group.measure(measureSpec, measureSpec)
        val measuredWidth = group.measuredWidth
        val measuredHeight = group.measuredHeight
        group.layout(0, 0, measuredWidth, measuredHeight)
        // The bitmap is cleared to transparent first, so areas the background does not cover stay
        // see-through.
        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        group.draw(Canvas(bitmap))
        return bitmap
    }

    fun queueMessage(message: Message) {
        val deque = third as LinkedBlockingDeque<Message>
        // offer does not block; once the deque holds 20 messages, a new message is logged and
        // dropped.
        if (deque.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message " + message.what + ". Queue size " + deque.size)
            return
        }
        Log.d("SessionLifecycleClient", "Failed to enqueue message " + message.what + ". Dropping.")
    }

    /**
     * Keys parsers by serialization class and object identifier in second; registering a parser
     * again is a no-op only when both sides report equal, otherwise it throws.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: KeyParser) {
        val index = ParserIndex(KeySerialization::class.java, parser.objectIdentifier)
        val map = second as HashMap<Any?, Any?>
        if (map.containsKey(index)) {
            val existing = map[index] as KeyParser
            if (!existing.equals(parser) || !parser.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index)
            }
            return
        }
        map[index] = parser
    }

    /**
     * Keys serializers by key class in first, with the same equal-or-throw rule for duplicates.
     */
    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: KeySerializer) {
        val index = SerializerIndex(serializer.keyClass, KeySerialization::class.java)
        val map = first as HashMap<Any?, Any?>
        if (map.containsKey(index)) {
            val existing = map[index] as KeySerializer
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: " + index
                )
            }
            return
        }
        map[index] = serializer
    }

    /**
     * Same duplicate rule as for key parsers, using the parameters parser map in fourth.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: ParametersParser) {
        val index = ParserIndex(ParametersSerialization::class.java, parser.objectIdentifier)
        val map = fourth as HashMap<Any?, Any?>
        if (map.containsKey(index)) {
            val existing = map[index] as ParametersParser
            if (!existing.equals(parser) || !parser.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: " + index)
            }
            return
        }
        map[index] = parser
    }

    /**
     * Same duplicate rule as for key serializers, using the parameters serializer map in third.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: ParametersSerializer) {
        val index = SerializerIndex(serializer.parametersClass, ParametersSerialization::class.java)
        val map = third as HashMap<Any?, Any?>
        if (map.containsKey(index)) {
            val existing = map[index] as ParametersSerializer
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: " + index
                )
            }
            return
        }
        map[index] = serializer
    }
}
