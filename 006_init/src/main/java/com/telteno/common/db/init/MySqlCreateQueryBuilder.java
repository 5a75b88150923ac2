/*
 * Builds the MySQL statements that create a user and grant it privileges. Set the fields through
 * the fluent methods, then read getCreateUserQuery and getGrantPermissionsQuery. With no options
 * set, the grant covers all privileges on every database for the user from any host. The user
 * name, host and password are escaped as quoted literals. The permissions text and the schema name
 * are placed into the statement exactly as given.
 */
package com.telteno.common.db.init;

public class MySqlCreateQueryBuilder {
    
    private final String userName;
    private final String password;
    /**
     * In a MySQL account name, "%" matches any host.
     */
    private String userHost = "%";
    /**
     * "*.*" means all tables of all databases.
     */
    private String schema = "*.*";
    private String permissions = "ALL";
    // optional
    private String grantPermission = "";
    
    private MySqlCreateQueryBuilder(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
    
    public static MySqlCreateQueryBuilder forUser(String user, String password) {
        return new MySqlCreateQueryBuilder(user, password);
    }
    
    public MySqlCreateQueryBuilder withUserHost(String userHost) {
        this.userHost = userHost;
        return this;
    }
    
    public MySqlCreateQueryBuilder withSchema(String schemaName) {
        // For example, "app" becomes "app.*", which means every table in that schema.
        this.schema = String.format("%s.*", schemaName);
        return this;
    }
    
    public MySqlCreateQueryBuilder withSchema(String schemaName, String schemaHost) {
        // Only the second part is escaped and put in single quotes, for example ("app", "h")
        // becomes "app.'h'".
        this.schema = String.format("%s.'%s'", schemaName, escapeLiteral(schemaHost));
        return this;
    }
    
    public MySqlCreateQueryBuilder withGrantPermission() {
        this.grantPermission = "with grant option";
        return this;
    }
    
    public MySqlCreateQueryBuilder withPermissions(String permissions) {
        this.permissions = permissions;
        return this;
    }
    
    public String getCreateUserQuery() {
        // For example, forUser("app", "p'w") gives CREATE USER 'app'@'%' IDENTIFIED BY 'p''w'.
        return String.format("CREATE USER '%s'@'%s' IDENTIFIED BY '%s'", escapeLiteral(userName),
                escapeLiteral(userHost), escapeLiteral(password));
    }
    
    public String getGrantPermissionsQuery() {
        // With defaults this gives GRANT ALL ON *.* TO 'app'@'%' followed by a trailing space,
        // because grantPermission is empty.
        return String.format("GRANT %s ON %s TO '%s'@'%s' %s", permissions, schema,
                escapeLiteral(userName), escapeLiteral(userHost), grantPermission);
    }
    
    // Escapes a value placed inside a single-quoted MySQL string literal
    private static String escapeLiteral(String value) {
        // Backslashes are doubled and quotes are doubled, so a\b'c becomes a\\b''c. A null value
        // stays null and String.format then prints it as "null".
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
