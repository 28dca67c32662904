/*
 * A site category stored through JDO, with accessors, equals, hashCode and constructors generated
 * by Lombok.
 */
package app.crawler;

import java.io.Serializable;

import javax.jdo.annotations.IdGeneratorStrategy;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A category of sites.
 */
@PersistenceCapable(identityType = IdentityType.APPLICATION, detachable = "true")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The datastore assigns the id on first save; until then it is null, which is how
     * CategoryDao.save tells a new category from a stored one.
     */
    @PrimaryKey
    @Persistent(valueStrategy = IdGeneratorStrategy.IDENTITY)
    private Long id;
    private String code;
    private String name;
    private String description;
}
