package app.crawler;

import java.io.Serializable;

/**
 * The serialized value type of QueueTaskTable.queueTask: the base of every queued task.
 */
public abstract class IlIlIlllllIlIlIIl implements Serializable {

    private static final long serialVersionUID = 1L;
}
