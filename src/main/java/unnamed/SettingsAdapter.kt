/*
 * Keeps an in-memory list of SettingsItem rows and binds each one to an echolib_settings_item
 * view. User actions become callbacks that carry the row's current adapter position. Single-row
 * edits all go through change, which replaces the item and notifies the RecyclerView. The switch
 * and stepper listeners never edit items themselves; they only report to the callbacks.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvatix.echo.R

/**
 * Rows of the EchoLib settings screen. A TOGGLE row reports its switch to [onToggle]; an INTS row
 * steps each number within its bounds and reports it to [onIntChanged]; an ACTION row opens what
 * its key names: the FRC rows ([onFrcSettings]), the drive test duration ([onDriveTestDuration]) or
 * a navigation action ([onNavigate]).
 */
class SettingsAdapter(
    private val onToggle: (Int, String, Boolean) -> Unit,
    private val onIntChanged: (Int, String, Int) -> Unit,
    private val onNavigate: (Int) -> Unit,
    private val onDriveTestDuration: (String) -> Unit,
    private val onFrcSettings: () -> Unit
) : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    private val items = mutableListOf<SettingsItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.settingTitle)
        val subtitle: TextView = view.findViewById(R.id.settingSubtitle)
        val toggle: Switch = view.findViewById(R.id.settingToggle)
        val values: LinearLayout = view.findViewById(R.id.settingValues)
    }

    fun setItems(newItems: List<SettingsItem>) {
        items.clear()
        items.addAll(newItems)
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    fun addItem(item: SettingsItem) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun updateItem(index: Int, item: SettingsItem) = change(index) { item }

    fun setEnabled(index: Int, enabled: Boolean) = change(index) { it.copy(enabled = enabled) }

    fun setToggle(index: Int, checked: Boolean) = change(index) { it.copy(checked = checked) }

    fun setSubtitle(index: Int, subtitle: String) = change(index) { it.copy(subtitle = subtitle) }

    private fun change(index: Int, update: (SettingsItem) -> SettingsItem) {
        // An out-of-range index, such as a stale position, is ignored instead of throwing.
        if (index !in items.indices) return
        items[index] = update(items[index])
        notifyItemChanged(index)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.echolib_settings_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.subtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.isEnabled = item.enabled
        // The old listener is removed before isChecked is set. Otherwise a recycled view would
        // report the bound value as a user toggle of its previous item.
        holder.toggle.setOnCheckedChangeListener(null)
        holder.toggle.visibility = if (item.type == SettingsItem.Type.TOGGLE) View.VISIBLE else View.GONE
        holder.toggle.isChecked = item.checked
        holder.toggle.isEnabled = item.enabled
        // The position is read when the switch changes, not at bind time. NO_POSITION, a row being
        // removed, reports nothing.
        holder.toggle.setOnCheckedChangeListener { _, checked ->
            holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onToggle(it, item.key, checked) }
        }
        // Only ACTION rows get a click listener. Other types get null, so a recycled view drops
        // its earlier action.
        holder.itemView.setOnClickListener(if (item.type == SettingsItem.Type.ACTION) View.OnClickListener {
            // Key matches are checked first, so a frc_settings or drive_test_duration row never
            // navigates even if it has an actionId. An actionId of 0 does nothing.
            when {
                item.key == "frc_settings" -> onFrcSettings()
                item.key == "drive_test_duration" -> onDriveTestDuration(item.key)
                item.actionId != 0 -> onNavigate(item.actionId)
            }
        } else null)
        // Value rows are rebuilt on every bind because a recycled view may still hold another
        // item's values.
        holder.values.removeAllViews()
        for (value in item.values) {
            val row = LayoutInflater.from(holder.itemView.context).inflate(R.layout.echolib_settings_int_value, holder.values, false)
            row.findViewById<TextView>(R.id.valueLabel).text = value.label
            row.findViewById<TextView>(R.id.valueText).text = value.value.toString()
            row.findViewById<Button>(R.id.valueMinus).setOnClickListener { step(holder, value, -1) }
            row.findViewById<Button>(R.id.valuePlus).setOnClickListener { step(holder, value, 1) }
            holder.values.addView(row)
        }
    }

    private fun step(holder: Holder, value: SettingsItem.IntValue, by: Int) {
        val index = holder.bindingAdapterPosition
        // The captured value stays fixed until the item is replaced. With value 10 and max 10, a
        // plus press clamps to 10, which equals the old value, so no callback fires.
        val newValue = (value.value + by).coerceIn(value.min, value.max)
        if (index != RecyclerView.NO_POSITION && newValue != value.value) onIntChanged(index, value.key, newValue)
    }
}
