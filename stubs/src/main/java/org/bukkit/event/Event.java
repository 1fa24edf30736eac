// Stands in for the Paper server API: something that happened, passed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
