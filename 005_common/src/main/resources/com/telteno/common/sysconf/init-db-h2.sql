CREATE TABLE system_config (
    name VARCHAR(255) NOT NULL PRIMARY KEY,
    value VARCHAR(65535)
);
