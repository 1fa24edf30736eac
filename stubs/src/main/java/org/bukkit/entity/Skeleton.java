// Stands in for the Paper server API: Skeleton.
package org.bukkit.entity;

public class Skeleton extends AbstractSkeleton {
}
