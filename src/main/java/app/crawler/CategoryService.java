package app.crawler;

import java.io.Serializable;

public class CategoryService extends AbstractJsonRpcService implements Serializable {

    private static final long serialVersionUID = 8896176724610166671L;

    private ServiceContext factory;

    public CategoryService(ServiceContext factory) {
        this.factory = factory;
    }

    public Long create(Long groupId, String code, String name, String description) {
        if (name == null || "".equals(name.trim()))
            throw new QueueException(MessageResolver.getMessage("name.null"));
        CategoryDao categoryDao = this.factory.getCategoryDao();
        if (categoryDao.existsName(null, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        Category category2 = new Category(null, code, name, description);
        return categoryDao.save(category2);
    }

    public Long update(Long parentId, Long id, String code, String name, String description) {
        if (name == null || "".equals(name.trim()))
            throw new QueueException(MessageResolver.getMessage("name.null"));
        CategoryDao categoryDao = this.factory.getCategoryDao();
        if (categoryDao.existsName(id, name)) {
            throw new QueueException(MessageResolver.getMessage("isExist.name"));
        }
        Category category2 = new Category(id, code, name, description);
        return categoryDao.save(category2);
    }

    public String query(Long groupId) {
        return this.factory.getCategoryDao().listAsJson();
    }

    public Boolean remove(Long groupId, Long objectId) {
        return this.factory.getCategoryDao().remove(objectId);
    }

    @Override
    protected ServiceContext getServiceContext() {
        return this.factory;
    }

}
