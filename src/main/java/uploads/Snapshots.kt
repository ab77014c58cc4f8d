package uploads

import com.google.firebase.storage.s_2

class SnapshotForwarder(val callback: (s_2) -> Unit)

class SnapshotRelay(val callback: (s_2) -> Unit)
