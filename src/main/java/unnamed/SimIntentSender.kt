/*
 * A Parcelable holder for an IntentSender, an optional fill-in Intent and a flag mask and values
 * pair. It is built directly or through Builder, and rebuilt from a Parcel through CREATOR.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class SimIntentSender : Parcelable {

    val intentSender: IntentSender
    val fillInIntent: Intent?
    val flagMask: Int
    val flagValues: Int

    /**
     * Reads fields in the same order writeToParcel writes them. Changing one order without the
     * other misreads every later field. A null IntentSender makes !! throw.
     */
    constructor(inParcel: Parcel) {
        this.intentSender =
            inParcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!
        this.fillInIntent = inParcel.readParcelable<Intent>(Intent::class.java.classLoader)
        this.flagMask = inParcel.readInt()
        this.flagValues = inParcel.readInt()
    }

    constructor(
        intentSender: IntentSender,
        fillInIntent: Intent?,
        flagMask: Int,
        flagValues: Int
    ) {
        this.intentSender = intentSender
        this.fillInIntent = fillInIntent
        this.flagMask = flagMask
        this.flagValues = flagValues
    }

    /**
     * Zero declares that no file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the reading constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagMask)
        dest.writeInt(flagValues)
    }

    /**
     * When a setter isn't called, the fill-in Intent stays null and both flag fields stay 0.
     */
    class Builder(intentSender: IntentSender) {
        private val intentSender: IntentSender
        private var fillInIntent: Intent? = null
        private var flagValues = 0
        private var flagMask = 0

        init {
            this.intentSender = intentSender
        }

        fun setFillInIntent(fillInIntent: Intent?): Builder {
            this.fillInIntent = fillInIntent
            return this
        }

        /**
         * values goes to flagValues and mask to flagMask. Note that build passes mask before
         * values to the constructor.
         */
        fun setFlags(values: Int, mask: Int): Builder {
            this.flagValues = values
            this.flagMask = mask
            return this
        }

        fun build(): SimIntentSender {
            return SimIntentSender(intentSender, fillInIntent, flagMask, flagValues)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimIntentSender> = object : Parcelable.Creator<SimIntentSender> {
            override fun createFromParcel(inParcel: Parcel): SimIntentSender {
                return SimIntentSender(inParcel)
            }

            // Creates an array of nulls for Parcel to fill in.
            override fun newArray(size: Int): Array<SimIntentSender?> {
                return arrayOfNulls<SimIntentSender?>(size)
            }
        }
    }
}
