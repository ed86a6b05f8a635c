/*
 * Lists event titles in row_event rows with query highlighted; tapping a row hands its Event to
 * onClick.
 */
package ti.to.titoandroid.event_list

import ti.to.titoandroid.R
import ti.to.titoandroid.common.TextListAdapter
import ti.to.titoandroid.sdk.models.V2.Event

class EventListAdapter(events: List<Event>, query: String? = null, onClick: (Event) -> Unit) :
    TextListAdapter<Event>(events, query, R.layout.row_event, { it.attributes?.title }, onClick)
