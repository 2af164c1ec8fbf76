package com.mivorio.dev137436.app222568;

/** A live stream's status page as ShoutcastInfoTask reads it: a ShoutcastInfo under another name. */
public class Metadata extends ShoutcastInfo {
}
