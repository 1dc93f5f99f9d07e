/*
 * Starts the library in a Spring Boot context and runs a short demo. The demo saves one resource
 * twice under MINOR, reads the latest version back, then lists every version.
 * ResourceVersionManageServiceImplTest loads this class as its configuration, so it shares the
 * bean declared here.
 */
package com.garnedor.hussar.engine.rvm.example;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.garnedor.hussar.engine.rvm.model.Coordinates;
import com.garnedor.hussar.engine.rvm.model.VersionResource;
import com.garnedor.hussar.engine.rvm.model.VersionStrategy;
import com.garnedor.hussar.engine.rvm.service.ResourceVersionManageService;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * A host application of the library: it scans the library's beans, registers its mappers and the
 * pagination that version lookups rely on; application.properties points it at MariaDB and applies
 * the schema at start.
 */
@SpringBootApplication(scanBasePackages = "com.garnedor.hussar")
@MapperScan("com.garnedor.hussar.engine.rvm.dao")
public class RvmExampleApplication {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Without this inner interceptor, MyBatis-Plus page queries get no dialect limit and
        // return every matching row instead of one page.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }

    public static void main(String[] args) {
        // Try-with-resources closes the context and its beans when the demo ends, so main does not
        // leave the application running.
        try (ConfigurableApplicationContext context = SpringApplication.run(RvmExampleApplication.class, args)) {
            ResourceVersionManageService service = context.getBean(ResourceVersionManageService.class);
            VersionResource resource = new VersionResource();
            resource.setType("example");
            resource.setName("greeting");
            resource.setLabel("main");
            resource.setContent("hello");
            // No numbers are set, so MINOR counts from the last version. On an empty database this
            // gives 0.1.0, and the second save gives 0.2.0.
            System.out.println("saved " + service.save(resource, VersionStrategy.MINOR));
            resource.setContent("hello, world");
            System.out.println("saved " + service.save(resource, VersionStrategy.MINOR));
            // Coordinates without numbers select the latest version, so this prints the second
            // save's number and content.
            VersionResource latest = service.get(Coordinates.of("example", "greeting", "main"));
            System.out.println("got " + latest.getMajor() + "." + latest.getMinor() + "." + latest.getPatch()
                    + ": " + latest.getContent());
            for (VersionResource version : service.list(Coordinates.of("example", "greeting", "main"), false)) {
                System.out.println("listed " + version.getMajor() + "." + version.getMinor() + "." + version.getPatch()
                        + ": " + version.getContent());
            }
        }
    }
}
