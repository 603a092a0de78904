/*
 * Holds the application-wide state: the users register, the file repository registers, the contest
 * hash codes, the school class list, the session, the app version, and a queue of GUI
 * notifications. Change tracking combines the instance's own flag with the flags of its three
 * registers. copy() builds a new instance through the builder: it copies the session and the
 * registers with Helper.copyOf and records the identity hash of the source. getSession() checks
 * the stored session and asks the session service to reset it when it is unusable, while the
 * Offline getters read the raw field. On deserialization readObject rebuilds the notification
 * queue, and the other transient fields take their default values.
 */
package cz.valnovia.decko.api;

import cz.valnovia.decko.common.ChangeFeature;
import cz.valnovia.decko.common.DeepCopyFeature;
import cz.valnovia.decko.common.Helper;
import cz.valnovia.decko.core.Config;
import cz.valnovia.decko.core.DpContextContainer;
import cz.valnovia.decko.core.DpSession;
import cz.valnovia.decko.user.SchoolClass;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import java8.util.Optional;

import javax.annotation.Nonnull;

public final class AppState implements Serializable, DeepCopyFeature<AppState>, ChangeFeature {

	/**
	 * Set when the object is constructed, so a copy() gets its own timestamp rather than the
	 * source's. The field is not transient, so it survives serialization.
	 */
	private final Date created = new Date();

	/** Identity hash code of the state this instance was copied from, 0 for an original. */
	private final transient int parentHashCode;

	private final UsersRegister usersRegister;
	private final FilesRepositoryRegisters filesRepositoryRegisters;
	private final ContestHashCodesRepository contestHashCodesRepository;
	/**
	 * copy() passes this list on through toBuilder without copying it, so a copy and its source
	 * share the same list instance.
	 */
	private final List<SchoolClass> schoolClassList;
	/**
	 * Transient, like parentHashCode and change. Java serialization skips it, so a deserialized
	 * instance does not carry these values over; readObject gives it a new empty queue.
	 */
	private transient Queue<GuiNotification> guiNotificationsQueue;

	/** Set through the builder or setChange(...). */
	private transient volatile boolean change;

	/** Set through the builder or setSession(...). */
	private DpSession session;

	/** Set through the builder or setCurrentAppVersion(...). */
	private Long currentAppVersion;

	/**
	 * Compares the app version, created, session, the three registers and the school class list.
	 * It leaves out parentHashCode, change and the notification queue. Because created is
	 * included, Date.equals compares millisecond times, and a copy made later equals its source
	 * only if both were created in the same millisecond.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof AppState)) return false;
		final AppState other = (AppState) o;
		Long this$currentAppVersion = this.getCurrentAppVersion();
		Long other$currentAppVersion = other.getCurrentAppVersion();
		if (this$currentAppVersion == null ? other$currentAppVersion != null : !this$currentAppVersion.equals(other$currentAppVersion))
			return false;
		Date this$created = this.getCreated();
		Date other$created = other.getCreated();
		if (this$created == null ? other$created != null : !this$created.equals(other$created))
			return false;
		// getSession() may call the session service to reset the session, so comparing two states
		// can have that side effect.
		DpSession this$session = this.getSession();
		DpSession other$session = other.getSession();
		if (this$session == null ? other$session != null : !this$session.equals(other$session))
			return false;
		UsersRegister this$usersRegister = this.getUsersRegister();
		UsersRegister other$usersRegister = other.getUsersRegister();
		if (this$usersRegister == null ? other$usersRegister != null : !this$usersRegister.equals(other$usersRegister))
			return false;
		Map<String, FileRepositoryRegister> this$filesRepositoryRegisters = this.getFilesRepositoryRegisters();
		Map<String, FileRepositoryRegister> other$filesRepositoryRegisters = other.getFilesRepositoryRegisters();
		if (this$filesRepositoryRegisters == null ? other$filesRepositoryRegisters != null : !this$filesRepositoryRegisters.equals(other$filesRepositoryRegisters))
			return false;
		ContestHashCodesRepository this$contestHashCodesRepository = this.getContestHashCodesRepository();
		ContestHashCodesRepository other$contestHashCodesRepository = other.getContestHashCodesRepository();
		if (this$contestHashCodesRepository == null ? other$contestHashCodesRepository != null : !this$contestHashCodesRepository.equals(other$contestHashCodesRepository))
			return false;
		List<SchoolClass> this$schoolClassList = this.getSchoolClassList();
		List<SchoolClass> other$schoolClassList = other.getSchoolClassList();
		if (this$schoolClassList == null ? other$schoolClassList != null : !this$schoolClassList.equals(other$schoolClassList))
			return false;
		return true;
	}

	/**
	 * Uses the same fields, in the same order, as equals, so equal states give equal hashes. Each
	 * step is result * 59 plus the field's hash, with 43 for null. For example, a null app version
	 * gives 1 * 59 + 43 = 102 before the created timestamp is mixed in.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $currentAppVersion = this.getCurrentAppVersion();
		result = result * PRIME + ($currentAppVersion == null ? 43 : $currentAppVersion.hashCode());
		final Object $created = this.getCreated();
		result = result * PRIME + ($created == null ? 43 : $created.hashCode());
		final Object $session = this.getSession();
		result = result * PRIME + ($session == null ? 43 : $session.hashCode());
		final Object $usersRegister = this.getUsersRegister();
		result = result * PRIME + ($usersRegister == null ? 43 : $usersRegister.hashCode());
		final Object $filesRepositoryRegisters = this.getFilesRepositoryRegisters();
		result = result * PRIME + ($filesRepositoryRegisters == null ? 43 : $filesRepositoryRegisters.hashCode());
		final Object $contestHashCodesRepository = this.getContestHashCodesRepository();
		result = result * PRIME + ($contestHashCodesRepository == null ? 43 : $contestHashCodesRepository.hashCode());
		final Object $schoolClassList = this.getSchoolClassList();
		result = result * PRIME + ($schoolClassList == null ? 43 : $schoolClassList.hashCode());
		return result;
	}

	public void setCurrentAppVersion(Long currentAppVersion) {
		this.currentAppVersion = currentAppVersion;
	}

	public void setSession(DpSession session) {
		this.session = session;
	}

	/**
	 * Goes through getSession() and isChange(), so printing the state can reset the session and
	 * also reads the change flags of the three registers.
	 */
	@Override
	public String toString() {
		return "AppState(parentHashCode=" + this.getParentHashCode()
				+ ", change=" + this.isChange()
				+ ", created=" + this.getCreated()
				+ ", session=" + this.getSession()
				+ ", currentAppVersion=" + this.getCurrentAppVersion()
				+ ", usersRegister=" + this.getUsersRegister()
				+ ", filesRepositoryRegisters=" + this.getFilesRepositoryRegisters()
				+ ", contestHashCodesRepository=" + this.getContestHashCodesRepository()
				+ ", schoolClassList=" + this.getSchoolClassList()
				+ ", guiNotificationsQueue=" + this.getGuiNotificationsQueue() + ")";
	}

	/**
	 * Leaves session and currentAppVersion null and change false. All other references start as
	 * fresh empty objects, and parentHashCode is 0, which marks an original.
	 */
	public AppState() {
		this.parentHashCode = defaultParentHashCode();
		this.usersRegister = defaultUsersRegister();
		this.filesRepositoryRegisters = defaultFilesRepositoryRegisters();
		this.contestHashCodesRepository = defaultContestHashCodesRepository();
		this.schoolClassList = defaultSchoolClassList();
		this.guiNotificationsQueue = defaultGuiNotificationsQueue();
	}

	/**
	 * Full constructor used by AppStateBuilder.build(). It assigns every argument as given,
	 * including nulls.
	 */
	public AppState(final int parentHashCode, final boolean change, final DpSession session, final Long currentAppVersion, final UsersRegister usersRegister, final FilesRepositoryRegisters filesRepositoryRegisters, final ContestHashCodesRepository contestHashCodesRepository, final List<SchoolClass> schoolClassList, final Queue<GuiNotification> guiNotificationsQueue) {
		this.parentHashCode = parentHashCode;
		this.change = change;
		this.session = session;
		this.currentAppVersion = currentAppVersion;
		this.usersRegister = usersRegister;
		this.filesRepositoryRegisters = filesRepositoryRegisters;
		this.contestHashCodesRepository = contestHashCodesRepository;
		this.schoolClassList = schoolClassList;
		this.guiNotificationsQueue = guiNotificationsQueue;
	}

	/**
	 * Like the no-argument constructor for session, app version and change, but takes the
	 * references from the caller instead of creating defaults.
	 */
	public AppState(final int parentHashCode, final UsersRegister usersRegister, final FilesRepositoryRegisters filesRepositoryRegisters, final ContestHashCodesRepository contestHashCodesRepository, final List<SchoolClass> schoolClassList, final Queue<GuiNotification> guiNotificationsQueue) {
		this.parentHashCode = parentHashCode;
		this.usersRegister = usersRegister;
		this.filesRepositoryRegisters = filesRepositoryRegisters;
		this.contestHashCodesRepository = contestHashCodesRepository;
		this.schoolClassList = schoolClassList;
		this.guiNotificationsQueue = guiNotificationsQueue;
	}

//region Local enhancements

	private static UsersRegister defaultUsersRegister() {
		return new UsersRegister();
	}
	private static List<SchoolClass> defaultSchoolClassList() {
		return new LinkedList<>();
	}
	private static Queue<GuiNotification> defaultGuiNotificationsQueue() {
		return new LinkedList<>();
	}

	private static FilesRepositoryRegisters defaultFilesRepositoryRegisters() {
		return new FilesRepositoryRegisters();
	}
	private static ContestHashCodesRepository defaultContestHashCodesRepository() {
		return new ContestHashCodesRepository();
	}
	private static int defaultParentHashCode() {
		return 0;
	}

	/**
	 * Unset builder fields fall back to the same default factories that the no-argument
	 * constructor uses.
	 */
	static AppState.AppStateBuilder builder() {
		return new AppState.AppStateBuilder();
	}

	/**
	 * Carries over references rather than copies, so a state built from this without further
	 * overrides shares its registers, list and queue with this instance.
	 */
	AppState.AppStateBuilder toBuilder() {
		return new AppState.AppStateBuilder()
				.parentHashCode(this.parentHashCode)
				.change(this.change)
				.session(this.session)
				.currentAppVersion(this.currentAppVersion)
				.usersRegister(this.usersRegister)
				.filesRepositoryRegisters(this.filesRepositoryRegisters)
				.contestHashCodesRepository(this.contestHashCodesRepository)
				.schoolClassList(this.schoolClassList)
				.guiNotificationsQueue(this.guiNotificationsQueue);
	}
//endregion

//region Getters

	public int getParentHashCode() {
		return this.parentHashCode;
	}

	public Date getCreated() {
		return this.created;
	}

	public Long getCurrentAppVersion() {
		return this.currentAppVersion;
	}

	public UsersRegister getUsersRegister() {
		return this.usersRegister;
	}

	public ContestHashCodesRepository getContestHashCodesRepository() {
		return this.contestHashCodesRepository;
	}

	public List<SchoolClass> getSchoolClassList() {
		return this.schoolClassList;
	}

	public Queue<GuiNotification> getGuiNotificationsQueue() {
		return this.guiNotificationsQueue;
	}
//endregion

//region Core
	@Override
	public AppState copy() {
		// Starts from toBuilder and then overrides the session, parentHashCode, the three
		// registers and the queue. change, currentAppVersion and the school class list are taken
		// over unchanged. The session is copied from the raw field, so copying never triggers a
		// session reset.
		return this.toBuilder()
				.session(Helper.copyOf(this.session))
				.parentHashCode(System.identityHashCode(this))
				.usersRegister(Helper.copyOf(this.usersRegister))
				.filesRepositoryRegisters(Helper.copyOf(this.filesRepositoryRegisters))
				.contestHashCodesRepository(Helper.copyOf(this.contestHashCodesRepository))
				.guiNotificationsQueue(new LinkedList<>()) // the copy starts with no pending notifications
				.build();
	}

	/**
	 * Reports true if this instance's own flag or any of the three registers' flags is set. For
	 * example, with the own flag false and only the users register marked changed, the result is
	 * true.
	 */
	@Override
	public boolean isChange() {
		return this.change
				|| this.usersRegister.isChange()
				|| this.filesRepositoryRegisters.isChange()
				|| this.contestHashCodesRepository.isChange();
	}

	/**
	 * Passing true sets only the own flag, which is enough because isChange() ORs the flags
	 * together. Passing false also clears each register, so that isChange() can actually return
	 * false afterwards.
	 */
	@Override
	public void setChange(final boolean change) {
		this.change = change;
		if (!change) {
			this.usersRegister.setChange(false);
			this.filesRepositoryRegisters.setChange(false);
			this.contestHashCodesRepository.setChange(false);
		}
	}
//endregion

//region Session

	public static AppState current() {
		// Delegates to DpApi.currentAppState().
		return DpApi.currentAppState();
	}

	/** Returns the stored session if it is usable, otherwise a reset one. */
	@Nonnull
	public DpSession getSession() {
		// Keeps the stored session only if it is non-null and isLikelyAlive(), and, when it is an
		// offline session, only while DpApi reports offline mode. In any other case it returns
		// resetSession(this, this.session), which receives the old session even when that is null.
		return Optional.ofNullable(this.session)
				.filter(DpSession::isLikelyAlive)
				.filter(x -> !x.isOffline() || DpApi.isOffline())
				.orElseGet(() -> DpContextContainer.instance().getSessionService().resetSession(this, this.session));
	}

	@ApiCallContextNotRequired
	@Offline
	public DpSession getSessionOffline() {
		// Returns the raw field without validation, so the result may be null or a dead session.
		return this.session;
	}
//endregion

//region Config

	@Nonnull
	public Config getConfig() {
		// Goes through getSession(), so reading the config can reset the session first.
		return this.getSession().getConfig();
	}

	@ApiCallContextNotRequired
	@Offline
	public Config getConfigOffline() {
		// Reads the raw session field. It yields null when no session is stored and never resets
		// one.
		return Optional.ofNullable(this.session).map(DpSession::getConfig).orElse(null);
	}

	/**
	 * Rejects null explicitly before adding the item to the queue. With the default LinkedList the
	 * queue has no size limit.
	 */
	public void notifyGui(final GuiNotification item) {
		if (item == null) throw new NullPointerException("item is marked non-null but is null");
		this.guiNotificationsQueue.add(item);
	}
//endregion

	public Map<String, FileRepositoryRegister> getFilesRepositoryRegisters() {
		return this.filesRepositoryRegisters;
	}

	/**
	 * defaultReadObject leaves the transient fields at their defaults: parentHashCode is 0 and
	 * change is false. The queue would be null, so it is recreated here, and notifyGui() would
	 * throw without it.
	 */
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.guiNotificationsQueue = defaultGuiNotificationsQueue();
	}

	/**
	 * Each reference field that has a factory default is paired with a $set flag, so an explicit
	 * null can be told apart from "never set". For example, usersRegister(null) builds a state
	 * with a null register, while never calling it builds one with a new UsersRegister. change,
	 * session and currentAppVersion have no flags and default to false, null and null.
	 */
	static final class AppStateBuilder {

		private int parentHashCode$value;
		private boolean parentHashCode$set;
		private boolean change;
		private DpSession session;
		private Long currentAppVersion;
		private UsersRegister usersRegister$value;
		private boolean usersRegister$set;
		private FilesRepositoryRegisters filesRepositoryRegisters$value;
		private boolean filesRepositoryRegisters$set;
		private ContestHashCodesRepository contestHashCodesRepository$value;
		private boolean contestHashCodesRepository$set;
		private List<SchoolClass> schoolClassList$value;
		private boolean schoolClassList$set;
		private Queue<GuiNotification> guiNotificationsQueue$value;
		private boolean guiNotificationsQueue$set;

		/**
		 * Resolves every flagged field to either its stored value or its factory default, then
		 * calls the full constructor.
		 */
		AppState build() {
			final int parentHashCode1 = this.parentHashCode$set ? this.parentHashCode$value : AppState.defaultParentHashCode();
			final UsersRegister usersRegister1 = this.usersRegister$set ? this.usersRegister$value : AppState.defaultUsersRegister();
			final FilesRepositoryRegisters filesRepositoryRegisters1 = this.filesRepositoryRegisters$set ? this.filesRepositoryRegisters$value : AppState.defaultFilesRepositoryRegisters();
			final ContestHashCodesRepository contestHashCodesRepository1 = this.contestHashCodesRepository$set ? this.contestHashCodesRepository$value : AppState.defaultContestHashCodesRepository();
			final List<SchoolClass> schoolClassList1 = this.schoolClassList$set ? this.schoolClassList$value : AppState.defaultSchoolClassList();
			final Queue<GuiNotification> guiNotificationsQueue1 = this.guiNotificationsQueue$set ? this.guiNotificationsQueue$value : AppState.defaultGuiNotificationsQueue();
			return new AppState(parentHashCode1, this.change, this.session, this.currentAppVersion, usersRegister1, filesRepositoryRegisters1, contestHashCodesRepository1, schoolClassList1, guiNotificationsQueue1);
		}

		AppState.AppStateBuilder parentHashCode(final int parentHashCode) {
			this.parentHashCode$value = parentHashCode;
			this.parentHashCode$set = true;
			return this;
		}

		AppState.AppStateBuilder change(final boolean change) {
			this.change = change;
			return this;
		}

		AppState.AppStateBuilder session(final DpSession session) {
			this.session = session;
			return this;
		}

		AppState.AppStateBuilder currentAppVersion(final Long currentAppVersion) {
			this.currentAppVersion = currentAppVersion;
			return this;
		}

		AppState.AppStateBuilder usersRegister(final UsersRegister usersRegister) {
			this.usersRegister$value = usersRegister;
			this.usersRegister$set = true;
			return this;
		}

		AppState.AppStateBuilder filesRepositoryRegisters(final FilesRepositoryRegisters filesRepositoryRegisters) {
			this.filesRepositoryRegisters$value = filesRepositoryRegisters;
			this.filesRepositoryRegisters$set = true;
			return this;
		}

		AppState.AppStateBuilder contestHashCodesRepository(final ContestHashCodesRepository contestHashCodesRepository) {
			this.contestHashCodesRepository$value = contestHashCodesRepository;
			this.contestHashCodesRepository$set = true;
			return this;
		}

		AppState.AppStateBuilder schoolClassList(final List<SchoolClass> schoolClassList) {
			this.schoolClassList$value = schoolClassList;
			this.schoolClassList$set = true;
			return this;
		}

		AppState.AppStateBuilder guiNotificationsQueue(final Queue<GuiNotification> guiNotificationsQueue) {
			this.guiNotificationsQueue$value = guiNotificationsQueue;
			this.guiNotificationsQueue$set = true;
			return this;
		}

		/**
		 * Prints the $value fields only. An unset field shows null even though build() would
		 * supply a default for it.
		 */
		@Override
		public String toString() {
			return "AppState.AppStateBuilder(parentHashCode$value=" + this.parentHashCode$value
					+ ", change=" + this.change
					+ ", session=" + this.session
					+ ", currentAppVersion=" + this.currentAppVersion
					+ ", usersRegister$value=" + this.usersRegister$value
					+ ", filesRepositoryRegisters$value=" + this.filesRepositoryRegisters$value
					+ ", contestHashCodesRepository$value=" + this.contestHashCodesRepository$value
					+ ", schoolClassList$value=" + this.schoolClassList$value
					+ ", guiNotificationsQueue$value=" + this.guiNotificationsQueue$value + ")";
		}
	}
}
