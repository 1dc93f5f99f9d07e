/*
 * Stand-in for the platform's dynamic data source service, which no registry serves.
 * It knows the application's one DataSource and tells its database type from its JDBC URL.
 */
package com.garnedor.hussar.support.datasource.support.service;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.stereotype.Service;

@Service
public class DynamicDatasourceService {

    private final DataSource dataSource;

    private volatile CurrentDatasource current;

    public DynamicDatasourceService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public CurrentDatasource getCurrentDatasource() {
        if (current == null) {
            try (Connection connection = dataSource.getConnection()) {
                current = new CurrentDatasource(JdbcUtils.getDbType(connection.getMetaData().getURL()));
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    public static class CurrentDatasource {

        private final DbType dbType;

        CurrentDatasource(DbType dbType) {
            this.dbType = dbType;
        }

        public DbType getDbType() {
            return dbType;
        }
    }
}
