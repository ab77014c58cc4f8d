/*
 * Two holders, each wrapping a callback that receives a storage TaskSnapshot.
 */
package uploads

import com.google.firebase.storage.TaskSnapshot

class SnapshotForwarder(val callback: (TaskSnapshot) -> Unit)

class SnapshotRelay(val callback: (TaskSnapshot) -> Unit)
