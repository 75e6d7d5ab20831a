/*
 * Sync states of a record; StructureNode starts each instance as New.
 */
package com.cyrotia.model;

public enum SyncStatus {
	New,
	Updated,
	Deleted,
	Sync,
	SyncDeleted,
	SyncFailed,
	SyncDeletedFailed,
	DoNotSync,
	WrongConfig
}
