package com.telteno.common.db.versioning;

import com.telteno.common.db.RunSql;
import com.telteno.common.db.init.DbType;
import com.telteno.common.db.init.JdbcRunnable;
import com.telteno.common.db.init.versioning.DbInitializer;
import com.telteno.common.db.init.versioning.DbSchemaVersionState;
import com.telteno.common.db.init.versioning.InvalidDbStateException;
import com.telteno.common.db.init.versioning.UpgradeObserver;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.sysconf.DbSystemConfig;
import com.telteno.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The implementation of DbInitializer that uses <tt>sql</tt> resources and supports schema patches.
 */
public class DbInitializerImpl implements DbInitializer {
    /**
     * The trailing optional newline is consumed with the marker, so splitting on it leaves neither
     * half starting with a stray blank line.
     */
    private static final Pattern patchesPattern = Pattern.compile("(?im)^\\s*--\\s*patches\\s*$\\n?");
    /**
     * Group 1 captures any non-space token; whether it is a number is checked later by the
     * parsers, so a marker like "-- db version x" still matches here.
     */
    private static final Pattern dbVersionPattern = Pattern.compile("(?im)^\\s*--\\s*db\\s+version\\s+([^\\s]+)\\s*$\\n?");
    /**
     * Marks a point where a registered JdbcRunnable is spliced into the SQL; the name must have
     * been added through addNamedStep before any script using it is parsed.
     */
    private static final Pattern namedStepPattern = Pattern.compile("(?im)^\\s*--\\s*run\\s*:\\s*([^\\s]+)\\s*$\\n?");

    public static Resource getDefaultMigrationScript() {
        return ResourceUtils.classPathResource("default-upgrade-db.sql");
    }

    protected transient Logger logger = LoggerFactory.getLogger(getClass());

    private JdbcOperations jdbcOperations;
    private TransactionOperations transactionOperations;
    private DbSchemaVersionState dbSchemaVersionState;
    private List<Resource> initScripts; // may be different from DbSystemConfig.getSystemConfigInitDbScript
    private Resource upgradeScript;
    private int initScriptsDbVersion;
    private int migrationScriptsDbVersion;
    private final Map<String, JdbcRunnable> namedSteps = new HashMap<>();
    private int previousDbVersion;
    private UpgradeObserver upgradeObserver =
            new UpgradeObserver() {
            };

    /**
     * Creates an instance of DbInitializerImpl without specifying a DataSource.
     * The DataSource must be configured explicitly by calling setDataSource.
     * <p>
     * The init scripts are set to the default ones for the specified DbType
     * and the upgrade script is set to the default migration script.
     * </p>
     *
     * @param dbType specifies the set of default initialization scripts
     */
    public DbInitializerImpl(DbType dbType) {
        this(dbType, null);
    }

    /**
     * Creates an instance of DbInitializerImpl for the specified DataSource.
     * The init scripts are set to the default ones for the specified DbType
     * and the upgrade script is set to the default migration script.
     *
     * @param dbType     specifies the set of default initialization scripts
     * @param dataSource specifies the DataSource to use, or null to set it later by calling setDataSource
     */
    public DbInitializerImpl(DbType dbType, DataSource dataSource) {
        Objects.requireNonNull(dbType);
        // Setting init scripts before the upgrade script matters only in that setUpgradeScript
        // overwrites initScriptsDbVersion; a caller wanting a different init version must call
        // setInitScriptsDbVersion after setUpgradeScript.
        setInitScripts(DbSystemConfig.getSystemConfigInitDbScript(dbType));
        // The upgrade script is parsed right here, so a missing or malformed default script makes
        // construction fail.
        setUpgradeScript(getDefaultMigrationScript());
        if (dataSource != null) {
            setDataSource(dataSource);
        }
    }

    /**
     * Sets the DataSource to use with DbInitializer.
     *
     * @param dataSource the DataSource to use
     */
    public void setDataSource(DataSource dataSource) {
        jdbcOperations = new JdbcTemplate(Objects.requireNonNull(dataSource));
        transactionOperations = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        // A state set earlier, or created by an earlier setDataSource, is kept; changing the
        // DataSource later does not rebuild it, so it still uses the old JdbcOperations.
        if (dbSchemaVersionState == null) {
            setDbSchemaVersionState(createDbSchemaState(jdbcOperations));
        }
    }

    /**
     * You can override this method to provide a different state implementation than the default SystemConfigDbSchemaVersionState,
     * for instance if you have a different system configuration table or different system configuration table property names.
     *
     * @param jdbcOperations the JdbcOperations to use in the returned DbSchemaVersionState
     */
    protected DbSchemaVersionState createDbSchemaState(JdbcOperations jdbcOperations) {
        return new SystemConfigDbSchemaVersionState(new DbSystemConfig(jdbcOperations));
    }

    /**
     * Sets the database schema state that will be used to get and set database version and the set of applied patches.
     * You can override the createDbSchemaState method instead of calling this method in most cases.
     *
     * @param dbSchemaVersionState to use with DbInitializerImpl
     */
    public void setDbSchemaVersionState(DbSchemaVersionState dbSchemaVersionState) {
        this.dbSchemaVersionState = Objects.requireNonNull(dbSchemaVersionState);
    }

    /**
     * Returns the DbSchemaVersionState used with this instance of DbInitializer.
     * If neither a DataSource nor a state has been set yet, it is null.
     * Otherwise it is the instance passed to setDbSchemaVersionState, or the one returned by createDbSchemaState
     * when the DataSource was set.
     *
     * @return the DbSchemaVersionState used with this instance of DbInitializer, or null if not set
     */
    public DbSchemaVersionState getDbSchemaVersionState() {
        return dbSchemaVersionState;
    }

    /**
     * Sets the initialization scripts to run during initialization of an empty database,
     * replacing the ones set by the constructor.
     *
     * @param initScripts one or more initialization scripts
     * @see #addInitScripts
     */
    public void setInitScripts(Resource... initScripts) {
        Objects.requireNonNull(initScripts);
        AssertUtils.checkContainsNoNulls(initScripts);
        // Replaces the list rather than clearing it, so an array from getInitScripts taken earlier
        // is unaffected.
        this.initScripts = new ArrayList<>(initScripts.length);
        addInitScripts(initScripts);
    }

    /**
     * Adds one or more additional resources at the end of the list of the resources passed to the setInitScripts.
     *
     * @param initScripts zero or more initialization scripts
     * @see #setInitScripts
     */
    public void addInitScripts(Resource... initScripts) {
        Objects.requireNonNull(initScripts);
        AssertUtils.checkContainsNoNulls(initScripts);
        Collections.addAll(this.initScripts, initScripts);
    }

    public Resource[] getInitScripts() {
        return initScripts.toArray(new Resource[0]);
    }

    /**
     * Sets the upgrade SQL script to use. The default one is default-upgrade-db.sql from the class path.
     * The null value means no upgrade. A non-null script is parsed and its latest version becomes
     * the init scripts and migration scripts version.
     */
    public void setUpgradeScript(Resource upgradeScript) {
        this.upgradeScript = upgradeScript;
        if (upgradeScript != null) {
            // Both versions are reset together; any earlier setInitScriptsDbVersion value is lost
            // when the upgrade script is set again.
            initScriptsDbVersion = migrationScriptsDbVersion = parseMigrationScriptsLatestDbVersion();
        }
    }

    /**
     * Parses the upgrade script to find out the migration script version, which is also the version
     * of the database after applying all regular migration steps.
     *
     * @return the latest version of the database after applying all regular migration steps
     */
    private int parseMigrationScriptsLatestDbVersion() {
        if (!upgradeScript.exists()) {
            throw new IllegalArgumentException("Missing database schema migration script: " + upgradeScript.getFilename());
        }
        // Only the part before "-- patches" is scanned, so version markers inside the patch
        // section never count as the latest version.
        String script = getMigrationScriptAndPatches()[0];
        Matcher matcher = dbVersionPattern.matcher(script);
        int tailStart = 0;
        String version = null;
        Set<String> versions = new HashSet<>();
        while (matcher.find()) {
            version = matcher.group(1);
            // Duplicate markers are rejected here, at configuration time, instead of first
            // surfacing during an upgrade.
            if (!versions.add(version)) {
                throw new IllegalArgumentException(
                        "There are more than one migration entry points for database schema version " + version);
            }
            tailStart = matcher.end();
        }
        // tailStart is 0 only when no marker was found, because a matched marker ends at least
        // after "--"; an empty script therefore fails here.
        if (tailStart == 0) {
            throw new IllegalArgumentException(
                    "Invalid migration script: latest database schema version cannot be found");
        }
        String tail = script.substring(tailStart);
        // The last marker must close the script: SQL placed after it would belong to no version
        // and would never run. For example, "-- db version 3" followed by only blank lines gives
        // version 3.
        if (!StringUtils.isBlank(tail)) {
            throw new IllegalArgumentException(
                    "Invalid migration script: there is content after the latest database schema version: " + tail);
        }
        try {
            return IntegerUtils.parseInt(version);
        } catch (FNumberFormatException e) {
            throw new IllegalArgumentException(
                    "Invalid migration script: latest database schema version is invalid: " + version);
        }
    }

    public Resource getUpgradeScript() {
        return upgradeScript;
    }

    /**
     * Sets the version of the database after initializing it for the first time without applying upgrade scripts.
     * The default value is the version of the upgrade script, but if you specify a different init script by
     * calling the setInitScripts method, you will probably want to specify a different value.<br/>
     * See also the getInitScriptsDbVersion method and the checkIfDbVersionIsLatest method for more on the init script version.
     *
     * @param latestDbVersion the version of the database after initializing it for the first time
     *                        without applying the migration script or patches migration steps
     */
    public void setInitScriptsDbVersion(int latestDbVersion) {
        this.initScriptsDbVersion = latestDbVersion;
    }

    /**
     * Returns the latest version of the database, set by the setInitScriptsDbVersion method or set automatically.
     * This is the version of the database after initializing it for the first time
     * without applying the migration script or patches migration steps.
     * <p>
     * The checkIfDbVersionIsLatest method checks if the version of the database is exactly the same
     * as the value returned by this method.
     * </p>
     *
     * @return the latest version of the database after initializing it for the first time
     */
    public int getInitScriptsDbVersion() {
        return initScriptsDbVersion;
    }

    /**
     * Adds a named step that can be run during database schema initialization or migration
     * using comments lines that match the namedStepPattern.
     * The name cannot be null and it must be unique among all named migrations steps.
     *
     * @param name        cannot be null
     * @param jdbcRunnable cannot be null
     */
    public void addNamedStep(String name, JdbcRunnable jdbcRunnable) {
        AssertUtils.checkParam(!namedSteps.containsKey(Objects.requireNonNull(name)), "Step=\"" + name + "\" is already registered");
        namedSteps.put(name, Objects.requireNonNull(jdbcRunnable));
    }

    /**
     * Sets the upgrade observer that will be called by the initializeDbIfNeeded before each migration step.
     * The default implementation does nothing.
     *
     * @param upgradeObserver cannot be null
     */
    public void setUpgradeObserver(UpgradeObserver upgradeObserver) {
        this.upgradeObserver = Objects.requireNonNull(upgradeObserver);
    }

    /**
     * Initializes an empty database schema, or upgrades an existing one if needed, by examining the DB schema version
     * stored in the database and applying the required steps if it is older than expected.
     * Each upgrade step is run in a separate transaction.
     * <p>
     * If there is no upgrade script, an existing database is only checked to have the latest version.
     * </p>
     */
    public void initializeDbIfNeeded() {
        if (isDbEmpty()) {
            // -1 marks a fresh database for callers of getPreviousDbVersion; it is never a stored
            // schema version.
            previousDbVersion = -1;
            initDb();
        } else {
            previousDbVersion = dbSchemaVersionState.getDbVersion();
            if (upgradeScript != null) {
                upgradeDb();
            } else {
                checkIfDbVersionIsLatest();
            }
        }
    }

    /**
     * Checks whether the database is empty, by looking at the number of existing tables, which is zero
     * on an empty database.
     */
    public boolean isDbEmpty() {
        // Counts tables only in the current schema, compared case-insensitively; any table,
        // including one not created by these scripts, makes the database count as non-empty.
        return jdbcOperations.queryForObject(
                "SELECT COUNT(1) FROM information_schema.tables WHERE LOWER(table_schema) = LOWER(SCHEMA())",
                Integer.class) == 0;
    }

    /**
     * Fails if this is an empty database or its schema version differs from initScriptsDbVersion.
     *
     * @throws InvalidDbStateException if this is an empty database or its schema version differs from the latest version
     */
    public void checkIfDbVersionIsLatest() throws InvalidDbStateException {
        if (isDbEmpty()) {
            throw new InvalidDbStateException("Database schema has not been initialized");
        }
        int currentDbVersion;
        try {
            currentDbVersion = dbSchemaVersionState.getDbVersion();
        } catch (IllegalStateException e) {
            throw new InvalidDbStateException(e.getMessage());
        } catch (DataAccessException e) {
            throw new InvalidDbStateException("Cannot get database schema version: " + e.getMessage(), e);
        }
        // Equality is required, so a database newer than initScriptsDbVersion also fails.
        if (currentDbVersion != initScriptsDbVersion) {
            throw new InvalidDbStateException(
                    "Database schema '" + getSchemaName() + "' is not of the latest version: "
                            + currentDbVersion + ", expected " + initScriptsDbVersion);
        }
        logger.info("Database schema '{}' has the expected version {}", getSchemaName(), currentDbVersion);
    }

    public int getPreviousDbVersion() {
        return previousDbVersion;
    }

    /**
     * Initializes the database schema to initScriptsDbVersion by running init steps without running migration steps,
     * and registers the patches.
     */
    private void initDb() {
        logger.info("Initializing database schema '{}' version {}...", getSchemaName(), initScriptsDbVersion);
        long startTime = System.currentTimeMillis();

        String[] migrationScriptAndPatches = getMigrationScriptAndPatches();
        // Bodies are left out (false): on a fresh database the patches are only recorded as
        // applied, because the init scripts are expected to already contain their changes.
        List<UpgradeStep> patchRegistrars =
                splitByVersions(migrationScriptAndPatches[1], new PatchRegistrar(dbSchemaVersionState), false);
        List<JdbcRunnable> steps = new ArrayList<>();
        for (Resource initScript : initScripts) {
            splitByNamedSteps(loadScript(initScript), steps);
        }
        // The version is set after every init step has run, so a failure part-way leaves no stored
        // version. The steps run without a transaction, so a failure can leave a partly
        // initialized, non-empty schema.
        steps.add(new UpgradeStep(initScriptsDbVersion, new VersionSetter(dbSchemaVersionState)));
        // Patch registration follows the version setter, so patches are recorded only once the
        // schema version is stored.
        steps.addAll(patchRegistrars);
        try {
            for (JdbcRunnable step : steps) {
                step.run(jdbcOperations);
            }
            logger.info("Database schema has been initialized successfully in {} ms", StringUtils.formatNumberWithCommas(System.currentTimeMillis() - startTime));
        } catch (Throwable e) {
            logger.error("Database schema initialization failed ({} ms elapsed):", StringUtils.formatNumberWithCommas(System.currentTimeMillis() - startTime), e);
            throw e;
        }
    }

    private String getSchemaName() {
        return jdbcOperations.queryForObject("SELECT SCHEMA()", String.class);
    }

    /**
     * Runs the migration steps more recent than the stored database version and the patches
     * that have not been registered yet.
     */
    private void upgradeDb() {
        int dbVersion = dbSchemaVersionState.getDbVersion();
        String[] migrationScriptFromVersionAndPatches = getMigrationScriptFromVersionAndPatches(dbVersion);
        List<UpgradeStep> upgradeSteps = splitByVersions(migrationScriptFromVersionAndPatches[0],
                new VersionSetter(dbSchemaVersionState), true);
        // Read once before any step runs; steps that run later are not reflected in this set.
        Set<Integer> registeredPatches = dbSchemaVersionState.getRegisteredPatches();
        List<UpgradeStep> patchSteps = splitByVersions(migrationScriptFromVersionAndPatches[1],
                new PatchRegistrar(dbSchemaVersionState), true);
        String schemaName = getSchemaName();
        if (upgradeSteps.isEmpty() && patchSteps.isEmpty()) {
            logger.info("Database schema '{}' is up to date", schemaName);
        } else {
            long startTime = System.currentTimeMillis();
            try {
                // Migration steps run before patches. A migration step whose version is a
                // registered patch is skipped and unregistered there, so the later patch pass must
                // use this earlier snapshot.
                runMigrationSteps(dbVersion, upgradeSteps, registeredPatches);
                runPatchSteps(patchSteps, registeredPatches);
                logger.info("Database schema '{}' has been upgraded successfully in {} ms", schemaName, StringUtils.formatNumberWithCommas(System.currentTimeMillis() - startTime));
            } catch (Throwable e) {
                logger.error("Database schema '{}' upgrade failed ({} ms elapsed):", schemaName, StringUtils.formatNumberWithCommas(System.currentTimeMillis() - startTime), e);
                throw e;
            }
        }
    }

    /**
     * Runs the upgrade steps more recent than the specified database version, unregistering
     * patches that have been applied as regular migration steps.
     *
     * @param upgradeSteps     the list of all migration steps more recent than the specified database version
     * @param registeredPatches the registered patches before the migrations steps are run
     */
    private void runMigrationSteps(int dbVersion, List<UpgradeStep> upgradeSteps, Set<Integer> registeredPatches) {
        if (!upgradeSteps.isEmpty()) {
            logger.info("Migrating database schema '{}' from version {} to {}...", getSchemaName(), dbVersion, migrationScriptsDbVersion);
            for (UpgradeStep step : upgradeSteps) {
                int stepVersion = step.getVersion();
                upgradeObserver.runningStep(stepVersion, migrationScriptsDbVersion);
                // A patch with the same number as a migration version means the same change was
                // already applied out of order, so running it again is avoided.
                if (!registeredPatches.contains(stepVersion)) {
                    runStepInTransaction(step);
                } else {
                    // The patch has already been applied: unregister the patch and set the version
                    // in the same transaction instead of running the step.
                    unregisterPatchAndSetVersionInTransaction(step);
                }
            }
        }
    }

    /**
     * <p>
     * Runs the migration steps and patches whose versions are in the specified set, skipping
     * the ones that are already registered as patches. Each step run is registered as a patch.
     * Only the migration steps more recent than the specified database version are considered.
     * The method can be used by tests to implement migration script testing on real database, without running
     * the whole migration script.
     * </p>
     * <p>
     * The method reads the {@link #getMigrationScriptAndPatches() migration script and patches registrations} from
     * the resources.
     * The expected notation of the steps in the upgrade/test scripts is
     * "-- db version newVersion" like "-- db version 24" for upgrading the database to version 24.
     * </p>
     *
     * @param dbVersion the version of the database before the migrations steps are run
     * @param steps     the set of steps to run
     */
    public void runSteps(int dbVersion, Set<Integer> steps) {
        String[] migrationScriptFromVersionAndPatches = getMigrationScriptFromVersionAndPatches(dbVersion);
        Set<Integer> registeredPatches = dbSchemaVersionState.getRegisteredPatches();
        // Migration steps and patches are both run with PatchRegistrar, so each step run is
        // recorded as a patch rather than as a version change.
        runSteps(steps, registeredPatches, migrationScriptFromVersionAndPatches[0]);
        runSteps(steps, registeredPatches, migrationScriptFromVersionAndPatches[1]);
    }

    private void runSteps(Set<Integer> steps, Set<Integer> registeredPatches, String migrationScript) {
        // Steps not in the set are dropped after parsing, so an unknown named step anywhere in the
        // script still fails.
        List<UpgradeStep> upgradeSteps = splitByVersions(migrationScript, new PatchRegistrar(dbSchemaVersionState), true)
                .stream().filter(step -> steps.contains(step.getVersion())).collect(Collectors.toList());
        runPatchSteps(upgradeSteps, registeredPatches); // both migration steps and patches
    }

    private void runPatchSteps(List<UpgradeStep> patchSteps, Set<Integer> registeredPatches) {
        if (!patchSteps.isEmpty()) {
            logger.info("Applying schema patches: {}...", getPatchVersions(patchSteps));
            for (UpgradeStep step : patchSteps) {
                // Steps already registered are only logged; nothing is written for them.
                if (!registeredPatches.contains(step.getVersion())) {
                    runStepInTransaction(step);
                } else {
                    skipPatch(step);
                }
            }
        }
    }

    private String getPatchVersions(List<UpgradeStep> patchSteps) {
        StringBuilder builder = new StringBuilder();
        for (UpgradeStep step : patchSteps) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(step.getVersion());
        }
        return builder.toString();
    }

    /**
     * Extracts upgrade steps more recent than the specified db version from the migration script, and the patches.
     *
     * @param dbVersion returning migration script steps more recent than that
     * @return a 2-value string array, the first element being the migration script, second the patches one
     */
    public String[] getMigrationScriptFromVersionAndPatches(int dbVersion) {
        String[] scriptAndPatches = getMigrationScriptAndPatches();
        // The version is put into the pattern as a decimal int, so a marker written as "007" does
        // not match version 7. The -1 limit keeps an empty trailing piece, so a marker at the very
        // end still gives two parts.
        String[] scriptParts = scriptAndPatches[0].split(
                "(?im)^\\s*--\\s*db\\s+version\\s+" + dbVersion + "\\s*$\\n?", -1);
        // Fewer than two parts means the stored version has no marker in the script.
        if (scriptParts.length < 2) {
            throw new IllegalStateException("Current version of database schema '" + getSchemaName()
                    + "' is unknown: " + dbVersion);
        }
        if (scriptParts.length > 2) {
            throw new IllegalArgumentException(
                    "There are more than one migration entry points for database schema version " + dbVersion);
        }
        // The first element holds everything after the current version's marker, which is exactly
        // the newer steps.
        return new String[]{scriptParts[1], scriptAndPatches[1]};
    }

    /**
     * Reads the upgrade script and extracts the migration script part and the patches one.
     * If the script does not contain "-- patches" line, the patches part will be empty.
     * If there is no upgrade script, both parts are empty.
     *
     * @return a 2-value string array, the first element being the migration script, second the patches one
     */
    private String[] getMigrationScriptAndPatches() {
        if (upgradeScript == null) {
            return new String[]{"", ""};
        }
        String fullMigrationScript = loadScript(upgradeScript);
        String[] migrationAndPatches = patchesPattern.split(fullMigrationScript);
        // The default split drops trailing empty strings, so a script ending in "-- patches"
        // yields one part and gets an empty patch section.
        if (migrationAndPatches.length == 1) {
            return new String[]{migrationAndPatches[0], ""};
        } else if (migrationAndPatches.length == 2) {
            return migrationAndPatches;
        }
        throw new IllegalArgumentException("Invalid migration script: -- patches line can appear only once");
    }

    private List<UpgradeStep> splitByVersions(String migrationScript, VersionProcessor versionProcessor, boolean includeStepBody) {
        Matcher dbVersionMatcher = dbVersionPattern.matcher(migrationScript);
        List<UpgradeStep> steps = new ArrayList<>();
        int sqlStart = 0;
        while (dbVersionMatcher.find()) {
            int nextDbVersionStartIndex = dbVersionMatcher.start();
            String versionString = dbVersionMatcher.group(1);
            int version = parseVersion(versionString);
            // The SQL before a marker belongs to that marker's version; each marker closes its
            // step rather than opening one. Any text after the last marker becomes no step.
            String oneVersionMigrationScript = migrationScript.substring(sqlStart, nextDbVersionStartIndex);
            List<JdbcRunnable> stepBody = new ArrayList<>();
            // Without bodies, only the VersionProcessor runs for each version.
            if (includeStepBody) {
                splitByNamedSteps(oneVersionMigrationScript, stepBody);
            }
            steps.add(new UpgradeStep(version, versionProcessor, stepBody.toArray(new JdbcRunnable[0])));
            sqlStart = dbVersionMatcher.end();
        }

        return steps;
    }

    private int parseVersion(String versionString) {
        try {
            return IntegerUtils.parseInt(versionString);
        } catch (FNumberFormatException e) {
            throw new IllegalStateException("Invalid version: " + versionString);
        }
    }

    private void splitByNamedSteps(String script, List<JdbcRunnable> steps) {
        Matcher customRunnableMatcher = namedStepPattern.matcher(script);
        int sqlStart = 0;

        while (customRunnableMatcher.find()) {
            // The SQL between named steps is kept as one block, trimmed; blank gaps add no step.
            String sql = script.substring(sqlStart, customRunnableMatcher.start());
            if (!StringUtils.isBlank(sql)) {
                steps.add(new RunSql(sql.trim()));
            }

            String stepName = customRunnableMatcher.group(1);
            JdbcRunnable step = namedSteps.get(stepName);
            if (step == null) {
                throw new IllegalArgumentException("Unknown named step: " + stepName);
            }
            steps.add(step);
            sqlStart = customRunnableMatcher.end();
        }

        String sql = script.substring(sqlStart);
        if (!StringUtils.isBlank(sql)) {
            steps.add(new RunSql(sql.trim()));
        }
    }

    private void runStepInTransaction(final UpgradeStep step) {
        long startTime = System.currentTimeMillis();
        logger.info("Running {}", step);
        step.run(jdbcOperations, transactionOperations, upgradeObserver);
        logger.info("Step took {} ms", StringUtils.formatNumberWithCommas(System.currentTimeMillis() - startTime));
    }

    /**
     * Unregisters the patch of the step's version and sets the database version to it in one transaction.
     */
    private void unregisterPatchAndSetVersionInTransaction(final UpgradeStep step) {
        // The step body is not run, but the stored version still advances to the step's version.
        logger.info("Skipping {} as it has been already applied as a patch, unregistering the patch", step);
        transactionOperations.execute(
                new TransactionCallbackWithoutResult() {
                    @Override
                    protected void doInTransactionWithoutResult(TransactionStatus status) {
                        int version = step.getVersion();
                        dbSchemaVersionState.unregisterPatch(version);
                        dbSchemaVersionState.setDbVersion(version);
                    }
                }
        );
    }

    private void skipPatch(UpgradeStep step) {
        logger.info("Skipping {} as it has been already applied as a patch", step);
    }
}
