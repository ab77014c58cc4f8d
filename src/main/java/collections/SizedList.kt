/*
 * An ArrayList of aggregates whose constructor presets its initial capacity.
 */
package collections

import plugin.firebase.Aggregate

class SizedList(capacity: Int) : ArrayList<Aggregate>(capacity)
