package com.evsaro.common.jdo.model;

import com.evsaro.common.datastore.DataRecord;

import java.util.Date;

import javax.jdo.annotations.Cacheable;
import javax.jdo.annotations.Column;
import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.Index;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import app.crawler.IlIlIlllllIlIlIIl;

@PersistenceCapable(identityType = IdentityType.APPLICATION)
@Cacheable("false")
@Index(name="idx_project_queuekey", members = { "project", "queueKey" })
public class QueueTaskTable implements DataRecord, javax.jdo.spi.PersistenceCapable {
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;
    
    // The whole object is stored in serialized form in a single column. Its class must therefore
    // stay serializable and compatible with rows already stored.
    @Persistent(serialized="true")
    private IlIlIlllllIlIlIIl queueTask;

    @Persistent
    @Column(length = 10, jdbcType = "CHAR")
    private String queueName;
    
    @Persistent
    @Column(length = 20, jdbcType = "CHAR")
    private String project;
    
    @Persistent
    private Date createDate;
    
    @Persistent
    private String queueKey;
    

    public Long getId() {
        // Reads go through the JDO accessor so that a managed instance can load the field on
        // demand.
        return jdoGetid(this);
    }

    public void setId(Long id) {
        jdoSetid(this, id);
    }

    public IlIlIlllllIlIlIIl getQueueTask() {
        return jdoGetqueueTask(this);
    }

    public void setQueueTask(IlIlIlllllIlIlIIl queueTask) {
        // Writes go through the JDO accessor so that a managed instance records the change for the
        // datastore.
        jdoSetqueueTask(this, queueTask);
    }

    public Date getCreateDate() {
        return jdoGetcreateDate(this);
    }

    public void setCreateDate(Date createDate) {
        jdoSetcreateDate(this, createDate);
    }

    public String getQueueName() {
        return jdoGetqueueName(this);
    }

    public void setQueueName(String queueName) {
        jdoSetqueueName(this, queueName);
    }

    public String getProject() {
        return jdoGetproject(this);
    }

    public void setProject(String project) {
        jdoSetproject(this, project);
    }
    
    public String getQueueKey() {
        return jdoGetqueueKey(this);
    }

    public void setQueueKey(String queueKey) {
        jdoSetqueueKey(this, queueKey);
    }

    @Override
    public Object primaryKey() {
        return jdoGetid(this);
    }
    
    // Generated for JDO : do not modify
    /** The persistence capable superclass */
    private static final Class jdoPersistenceCapableSuperclass = __jdoPersistenceCapableSuperclassInit();
    protected static int jdoGetManagedFieldCount() {
        // This must equal the length of jdoFieldNames, since field numbers run from 0 up to this
        // count minus one.
        return 6;
    }
    private static final String[] jdoFieldNames = __jdoFieldNamesInit();
    private static final String[] __jdoFieldNamesInit() {
        // Managed field numbers follow this array's alphabetical order, not declaration order:
        // createDate is 0, id is 1, project is 2, queueKey is 3, queueName is 4 and queueTask is
        // 5. Every switch and every getter and setter below uses these numbers, so renaming,
        // adding or removing a field means renumbering all of them together.
        return new String [] {"createDate", "id", "project", "queueKey", "queueName", "queueTask"};
    }
    private static final Class[] jdoFieldTypes = __jdoFieldTypesInit();
    private static final Class[] __jdoFieldTypesInit() {
        // Entries line up by position with jdoFieldNames, so the sixth type belongs to queueTask.
        return new Class [] {___jdo$loadClass("java.util.Date"), ___jdo$loadClass("java.lang.Long"), ___jdo$loadClass("java.lang.String"), ___jdo$loadClass("java.lang.String"), ___jdo$loadClass("java.lang.String"), ___jdo$loadClass("app.crawler.IlIlIlllllIlIlIIl")};
    }
    private static final byte[] jdoFieldFlags = __jdoFieldFlagsInit();
    private static final byte[] __jdoFieldFlagsInit() {
        // Each entry holds the flags for the field at the same position in jdoFieldNames.
        return new byte [] {21, 24, 21, 21, 21, 26};
    }
    protected transient javax.jdo.spi.StateManager jdoStateManager;
    protected transient byte jdoFlags;
    
    /** The inheritedFieldCount size */
    private static final int jdoInheritedFieldCount = __jdoGetInheritedFieldCount();
    
    /** Registers the class metadata with the JDO implementation helper. */
    static {
        // The prototype instance registered here is what the implementation later calls
        // jdoNewInstance on. This is why the class needs a no-argument constructor that has no
        // side effects.
        javax.jdo.spi.JDOImplHelper.registerClass(___jdo$loadClass("com.evsaro.common.jdo.model.QueueTaskTable"), jdoFieldNames,
                jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new QueueTaskTable());
    }
    
    /** Returns the inheritedFieldCount, 0 if there is no superclass */
    protected static int __jdoGetInheritedFieldCount() {
        // No managed superclass exists, so this class's own field numbers start at 0.
        return 0;
    }
    public final javax.jdo.PersistenceManager jdoGetPersistenceManager() {
        // This returns null while the instance is transient, meaning no manager is attached.
        return (jdoStateManager != null) ? jdoStateManager.getPersistenceManager(this) : null;
    }
    
    /** Returns the transactional object id, or null without a state manager. */
    public final Object jdoGetTransactionalObjectId() {
        return (jdoStateManager != null) ? jdoStateManager.getTransactionalObjectId(this) : null;
    }
    public final Object jdoGetObjectId() {
        return (jdoStateManager != null) ? jdoStateManager.getObjectId(this) : null;
    }
    
    public final Object jdoGetVersion() {
        return (jdoStateManager != null) ? jdoStateManager.getVersion(this) : null;
    }
    
    public final boolean jdoIsDeleted() {
        // Without a manager the instance counts as not deleted, not dirty, not new, not persistent
        // and not transactional.
        return (jdoStateManager != null) ? jdoStateManager.isDeleted(this) : false;
    }
    
    public boolean jdoIsDetached() {
        // This class is not detachable, so it never reports itself as detached.
        return false;
    }
    
    public final boolean jdoIsDirty() {
        return (jdoStateManager != null) ? jdoStateManager.isDirty(this) : false;
    }
    
    public final boolean jdoIsNew() {
        return (jdoStateManager != null) ? jdoStateManager.isNew(this) : false;
    }
    
    public final boolean jdoIsPersistent() {
        return (jdoStateManager != null) ? jdoStateManager.isPersistent(this) : false;
    }
    
    /** Is the instance transactional. */
    public final boolean jdoIsTransactional() {
        return (jdoStateManager != null) ? jdoStateManager.isTransactional(this) : false;
    }
    
    private static Class __jdoPersistenceCapableSuperclassInit() {
        return null;
    }
    public void jdoReplaceField(int idx) {
        // Only a state manager may push values into fields. Calling this without one is a state
        // error.
        if (jdoStateManager == null) throw new IllegalStateException("state manager is null");
        switch(idx) {
            case 0:
            this.createDate = (java.util.Date) jdoStateManager.replacingObjectField(this, idx);
            break;
            case 1:
            this.id = (java.lang.Long) jdoStateManager.replacingObjectField(this, idx);
            break;
            case 2:
            this.project = jdoStateManager.replacingStringField(this, idx);
            break;
            case 3:
            this.queueKey = jdoStateManager.replacingStringField(this, idx);
            break;
            case 4:
            this.queueName = jdoStateManager.replacingStringField(this, idx);
            break;
            case 5:
            this.queueTask = (IlIlIlllllIlIlIIl) jdoStateManager.replacingObjectField(this, idx);
            break;
            default:
            // Any index outside 0 to 5 is rejected rather than ignored.
            throw new IllegalArgumentException("out of field index :" + idx);
        }
    }
    
    /** Creates a new assigned object id instance */
    public Object jdoNewObjectIdInstance() {
        return new javax.jdo.identity.LongIdentity(this.getClass(), id);
    }
    
    /** Creates a new instance of object id with param key. */
    public Object jdoNewObjectIdInstance(Object key) {
        if(key == null) throw new IllegalArgumentException("key is null");
        // A String key is parsed by LongIdentity. Any other non-null type is cast to Long and
        // throws ClassCastException if it is not one.
        if(key instanceof String) {
            return new javax.jdo.identity.LongIdentity(this.getClass(), (String) key);
        } else {
            return new javax.jdo.identity.LongIdentity(this.getClass(), (Long) key);
        }
    }
    
    public void jdoMakeDirty(String fieldName) {
        // With no manager attached, this call does nothing.
        if(jdoStateManager != null) jdoStateManager.makeDirty(this, fieldName);
    }
    
    /** Copies the key field from the objectId instance to the field consumer. */
    public void jdoCopyKeyFieldsFromObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldConsumer fv, Object oid) {
        if(fv == null) throw new IllegalArgumentException("ObjectIdFieldConsumer is null");
        if(!(oid instanceof javax.jdo.identity.LongIdentity))
        throw new ClassCastException("oid is not instanceof javax.jdo.identity.LongIdentity");
        javax.jdo.identity.LongIdentity o = (javax.jdo.identity.LongIdentity) oid;
        // Field number 1 is id, so the identity's key is delivered as the id value.
        fv.storeObjectField(1, o.getKey());
    }
    
    /** Copies the key field from the objectId instance to this instance. */
    protected void jdoCopyKeyFieldsFromObjectId(Object oid) {
        // A null oid also fails this check, which is why the message mentions null.
        if(!(oid instanceof javax.jdo.identity.LongIdentity))
        throw new ClassCastException("key class is not javax.jdo.identity.LongIdentity or null");
        javax.jdo.identity.LongIdentity o = (javax.jdo.identity.LongIdentity) oid;
        this.id = o.getKey();
    }
    
    /** Not supported for a class with single-field identity. */
    public void jdoCopyKeyFieldsToObjectId(javax.jdo.spi.PersistenceCapable.ObjectIdFieldSupplier fs, Object oid) {
        // With single-field identity the id is the key itself, so there is nothing to copy into an
        // oid.
        throw new javax.jdo.JDOFatalInternalException("It's illegal to call jdoCopyKeyFieldsToObjectId for a class with SingleFieldIdentity.");
    }
    
    public void jdoCopyKeyFieldsToObjectId(Object oid) {
        throw new javax.jdo.JDOFatalInternalException("It's illegal to call jdoCopyKeyFieldsToObjectId for a class with SingleFieldIdentity.");
    }
    
    /** Replaces the flags with the value from the StateManager. */
    public final void jdoReplaceFlags() {
        if (jdoStateManager != null) jdoFlags = jdoStateManager.replacingFlags(this);
    }
    
    public final void jdoReplaceFields(int[] fields) {
        if(fields==null) throw new IllegalArgumentException("argument is null");
        for(int i=0, n=fields.length; i<n; i++)
        jdoReplaceField(fields[i]);
    }
    
    // This is synchronized so that two threads cannot attach different managers at the same time.
    public final synchronized void jdoReplaceStateManager(javax.jdo.spi.StateManager sm)
    {
        // An existing manager decides whether it may be replaced. Only a first attachment is
        // checked for authorization and sets jdoFlags to 1, which enables mediated reads.
        if (this.jdoStateManager != null) {
            this.jdoStateManager = this.jdoStateManager.replacingStateManager(this, sm);
        } else {
            javax.jdo.spi.JDOImplHelper.checkAuthorizedStateManager(sm);
            this.jdoStateManager = sm;
            this.jdoFlags = 1;
        }
    }
    
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm) {
        QueueTaskTable result = new QueueTaskTable();
        // A flag value of 1 makes the getters consult the manager from the start.
        result.jdoFlags = 1;
        result.jdoStateManager = sm;
        return result;
    }
    
    /** Creates a new instance of the PersistenceCapable class <code>QueueTaskTable</code> with the giving StateManager,
     *  and associates it with the ObjectId instance in one step. */
    public javax.jdo.spi.PersistenceCapable jdoNewInstance(javax.jdo.spi.StateManager sm, Object oid) {
        QueueTaskTable result = new QueueTaskTable();
        result.jdoFlags = 1;
        result.jdoStateManager = sm;
        // The oid must be a LongIdentity. Anything else, including null, fails with
        // ClassCastException before the instance is returned.
        result.jdoCopyKeyFieldsFromObjectId(oid);
        return result;
    }
    
    /** Provides the given fields to the StateManager, last to first. */
    public final void jdoProvideFields(int[] fields) {
        if(fields == null) throw new IllegalArgumentException("argment is null");
        // Fields are provided in reverse order of the array. jdoReplaceFields processes them in
        // forward order.
        for(int i = fields.length - 1; i >= 0; i--)
        jdoProvideField(fields[i]);
    }
    
    public void jdoProvideField(int idx) {
        if (jdoStateManager == null) throw new IllegalStateException("state manager is null");
        switch(idx) {
            case 0:
            jdoStateManager.providedObjectField(this, idx, this.createDate);
            break;
            case 1:
            jdoStateManager.providedObjectField(this, idx, this.id);
            break;
            case 2:
            jdoStateManager.providedStringField(this, idx, this.project);
            break;
            case 3:
            jdoStateManager.providedStringField(this, idx, this.queueKey);
            break;
            case 4:
            jdoStateManager.providedStringField(this, idx, this.queueName);
            break;
            case 5:
            jdoStateManager.providedObjectField(this, idx, this.queueTask);
            break;
            default:
            throw new IllegalArgumentException("out of field index :" + idx);
        }
    }
    
    protected final void jdoCopyField(QueueTaskTable obj, int idx) {
        switch(idx) {
            case 0:
            this.createDate = obj.createDate;
            break;
            case 1:
            this.id = obj.id;
            break;
            case 2:
            this.project = obj.project;
            break;
            case 3:
            this.queueKey = obj.queueKey;
            break;
            case 4:
            this.queueName = obj.queueName;
            break;
            case 5:
            this.queueTask = obj.queueTask;
            break;
            default:
            throw new IllegalArgumentException("out of field index :" + idx);
        }
    }
    
    /** Copies from object, according to fields. */
    public void jdoCopyFields(Object obj, int[] fields) {
        if (jdoStateManager == null) throw new IllegalStateException("state manager is null");
        // A null array is reported as IllegalStateException here, while jdoReplaceFields and
        // jdoProvideFields use IllegalArgumentException for the same input.
        if (fields == null) throw new IllegalStateException("fieldNumbers is null");
        if (!(obj instanceof QueueTaskTable))
        throw new IllegalArgumentException("object is not an object of type com.evsaro.common.jdo.model.QueueTaskTable");
        QueueTaskTable other = (QueueTaskTable) obj;
        // Copying is allowed only between instances managed by the same state manager.
        if (jdoStateManager != other.jdoStateManager)
            throw new IllegalArgumentException(
            "state managers do not match");
        // Copies run last to first, just like jdoProvideFields.
        for (int i = fields.length - 1; i >= 0; i--) {
            jdoCopyField(other, fields[i]);
        }
    }
    
    protected final void jdoPreSerialize() {
        if(jdoStateManager != null) jdoStateManager.preSerialize(this);
    }
    
    /** Calls super.clone() and resets some specific fields to default. */
    private Object jdoSuperClone() throws CloneNotSupportedException {
        // The clone keeps the field values but starts unmanaged, with no manager and flags 0, so
        // it cannot alter the source's persistent state.
        QueueTaskTable result = (QueueTaskTable) super.clone();
        result.jdoFlags = 0;
        result.jdoStateManager = null;
        return result;
    }
    
    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError. */
    public static Class ___jdo$loadClass(String fullName)
    {
        try {
            return (Class.forName(fullName));
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an Error so that the static field initializers can
            // call this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     *  Returns the effective value of the field with name
     *  createDate.
     *  If the field value has not been loaded yet, call
     *  <code>jdoStateManager.getObjectField</code> or
     *  <code>jdoStateManager.getXXXField</code> returns the value
     *  of the field, which potentially loads the field as a side effect.
     *  Otherwise it returns the currently loaded value.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static java.util.Date jdoGetcreateDate(QueueTaskTable _this)
    {
        // Flags of 0 or less, or no state manager, mean the instance is not managed, so the raw
        // field is returned without a load.
        if (_this.jdoFlags <= 0 || _this.jdoStateManager == null ||
        _this.jdoStateManager.isLoaded(_this, 0))
            return _this.createDate;
        return (java.util.Date) _this.jdoStateManager.getObjectField(_this, 0, _this.createDate);
    }
    
    /**
     *  Records the value as a change to the field with name
     *  createDate.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetcreateDate(QueueTaskTable _this, java.util.Date _val)
    {
        // When jdoFlags is 0 or no manager is attached, the value is stored directly and no change
        // is recorded for the datastore.
        if (_this.jdoFlags == 0 || _this.jdoStateManager == null) {
            _this.createDate = _val;
        } else {
            _this.jdoStateManager.setObjectField(_this, 0, _this.createDate, _val);
        }
    }
    
    /**
     *  Returns the value of the field with name
     *  id.
     *  The key field is always read directly.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static java.lang.Long jdoGetid(QueueTaskTable _this)
    {
        // The key is read straight from the field. It stays null until the datastore assigns it on
        // insert under the IDENTITY strategy.
        return _this.id;
    }
    
    /**
     *  Records the value as a change to the field with name
     *  id.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetid(QueueTaskTable _this, java.lang.Long _val)
    {
        // The key setter ignores jdoFlags. Any attached manager sees the change, even one with
        // flags still 0.
        if (_this.jdoStateManager == null) {
            _this.id = _val;
        } else {
            _this.jdoStateManager.setObjectField(_this, 1, _this.id, _val);
        }
    }
    
    /**
     *  Returns the effective value of the field with name
     *  project.
     *  If the field value has not been loaded yet, call
     *  <code>jdoStateManager.getObjectField</code> or
     *  <code>jdoStateManager.getXXXField</code> returns the value
     *  of the field, which potentially loads the field as a side effect.
     *  Otherwise it returns the currently loaded value.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static java.lang.String jdoGetproject(QueueTaskTable _this)
    {
        if (_this.jdoFlags <= 0 || _this.jdoStateManager == null ||
        _this.jdoStateManager.isLoaded(_this, 2))
            return _this.project;
        return _this.jdoStateManager.getStringField(_this, 2, _this.project);
    }
    
    /**
     *  Records the value as a change to the field with name
     *  project.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetproject(QueueTaskTable _this, java.lang.String _val)
    {
        if (_this.jdoFlags == 0 || _this.jdoStateManager == null) {
            _this.project = _val;
        } else {
            _this.jdoStateManager.setStringField(_this, 2, _this.project, _val);
        }
    }
    
    /**
     *  Returns the effective value of the field with name
     *  queueKey.
     *  If the field value has not been loaded yet, call
     *  <code>jdoStateManager.getObjectField</code> or
     *  <code>jdoStateManager.getXXXField</code> returns the value
     *  of the field, which potentially loads the field as a side effect.
     *  Otherwise it returns the currently loaded value.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static java.lang.String jdoGetqueueKey(QueueTaskTable _this)
    {
        if (_this.jdoFlags <= 0 || _this.jdoStateManager == null ||
        _this.jdoStateManager.isLoaded(_this, 3))
            return _this.queueKey;
        return _this.jdoStateManager.getStringField(_this, 3, _this.queueKey);
    }
    
    /**
     *  Records the value as a change to the field with name
     *  queueKey.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetqueueKey(QueueTaskTable _this, java.lang.String _val)
    {
        if (_this.jdoFlags == 0 || _this.jdoStateManager == null) {
            _this.queueKey = _val;
        } else {
            _this.jdoStateManager.setStringField(_this, 3, _this.queueKey, _val);
        }
    }
    
    /**
     *  Returns the effective value of the field with name
     *  queueName.
     *  If the field value has not been loaded yet, call
     *  <code>jdoStateManager.getObjectField</code> or
     *  <code>jdoStateManager.getXXXField</code> returns the value
     *  of the field, which potentially loads the field as a side effect.
     *  Otherwise it returns the currently loaded value.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static java.lang.String jdoGetqueueName(QueueTaskTable _this)
    {
        if (_this.jdoFlags <= 0 || _this.jdoStateManager == null ||
        _this.jdoStateManager.isLoaded(_this, 4))
            return _this.queueName;
        return _this.jdoStateManager.getStringField(_this, 4, _this.queueName);
    }
    
    /**
     *  Records the value as a change to the field with name
     *  queueName.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetqueueName(QueueTaskTable _this, java.lang.String _val)
    {
        if (_this.jdoFlags == 0 || _this.jdoStateManager == null) {
            _this.queueName = _val;
        } else {
            _this.jdoStateManager.setStringField(_this, 4, _this.queueName, _val);
        }
    }
    
    /**
     *  Returns the effective value of the field with name
     *  queueTask.
     *  If the field value has not been loaded yet, call
     *  <code>jdoStateManager.getObjectField</code> or
     *  <code>jdoStateManager.getXXXField</code> returns the value
     *  of the field, which potentially loads the field as a side effect.
     *  Otherwise it returns the currently loaded value.
     *  @param _this the instance to retrieve the value for.
     *  @return the value of the field.
     **/
    private static IlIlIlllllIlIlIIl jdoGetqueueTask(QueueTaskTable _this)
    {
        // Unlike the other non-key getters, this one does not check jdoFlags. Whenever a state
        // manager is attached and the field is not loaded, the read goes through getObjectField.
        if (_this.jdoStateManager == null ||
        _this.jdoStateManager.isLoaded(_this, 5))
            return _this.queueTask;
        return (IlIlIlllllIlIlIIl) _this.jdoStateManager.getObjectField(_this, 5, _this.queueTask);
    }
    
    /**
     *  Records the value as a change to the field with name
     *  queueTask.
     *  If there is currently a StateManager registered with this instance,
     *  calls it via <code>StateManager.setXXXField</code> or
     *  <code>jdoStateManager.setObjectField</code>;
     *  otherwise it simply assigns it to the field.
     *  @param _this the instance to change.
     *  @param _val the value to set the field to.
     **/
    private static void jdoSetqueueTask(QueueTaskTable _this, IlIlIlllllIlIlIIl _val)
    {
        // As with id, the flags are not consulted here, so an attached manager always mediates the
        // write.
        if (_this.jdoStateManager == null) {
            _this.queueTask = _val;
        } else {
            _this.jdoStateManager.setObjectField(_this, 5, _this.queueTask, _val);
        }
    }
    
}
