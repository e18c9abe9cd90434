-- Tables of the customer library, for MariaDB.

CREATE TABLE product (
    product_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    reference_string VARCHAR(255),
    name VARCHAR(255),
    short_description TEXT,
    regular_price DECIMAL(12,2),
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE product_feature_type (
    product_feature_type_id INT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE rate_type (
    rate_type_id INT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    format VARCHAR(64)
);

CREATE TABLE product_feature (
    product_feature_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    description TEXT,
    base_price DECIMAL(12,2),
    product_id BIGINT,
    product_feature_type_id INT,
    product_feature_group_id BIGINT,
    exclusive INT NOT NULL DEFAULT 0,
    order_id INT,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE promotion (
    promotion_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    product_feature_id BIGINT,
    name VARCHAR(255),
    description TEXT,
    price DECIMAL(12,2),
    start_date DATETIME,
    end_date DATETIME,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE customer_product_feature (
    customer_product_feature_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    customer_id BIGINT NOT NULL,
    product_feature_id BIGINT NOT NULL,
    amount DECIMAL(12,2),
    start_date DATETIME,
    end_date DATETIME,
    rate_type_id INT,
    promotion_id BIGINT,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE subscription_type (
    subscription_type_id INT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    description TEXT,
    status_id INT NOT NULL
);

CREATE TABLE subscription (
    subscription_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    universal_identifier VARCHAR(255),
    subscription_type_id INT NOT NULL,
    name VARCHAR(255),
    description TEXT,
    price DECIMAL(12,2),
    is_calculated INT NOT NULL DEFAULT 0,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE subscription_feature (
    subscription_feature_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    universal_identifier VARCHAR(255),
    subscription_id BIGINT NOT NULL,
    feature_subscription_id BIGINT,
    display_text VARCHAR(255),
    description TEXT,
    price DECIMAL(12,2),
    show_price INT NOT NULL DEFAULT 1,
    linked_subscription_feature_id BIGINT,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE subscription_feature_option (
    subscription_feature_option_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    universal_identifier VARCHAR(255),
    subscription_feature_id BIGINT NOT NULL,
    display_text VARCHAR(255),
    description TEXT,
    unit_price DECIMAL(12,2),
    num_units INT,
    order_id INT,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE customer_subscription (
    customer_subscription_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    subscription_id BIGINT NOT NULL,
    customer_id BIGINT NOT NULL,
    start_date DATETIME,
    end_date DATETIME,
    amount_paid DECIMAL(12,2),
    promotion_id BIGINT,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE customer_subscription_detail (
    customer_subscription_detail_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    customer_subscription_id BIGINT NOT NULL,
    subscription_feature_id BIGINT NOT NULL,
    subscription_feature_option_id BIGINT,
    amount_paid DECIMAL(12,2),
    promotion_id BIGINT,
    start_date DATETIME,
    end_date DATETIME,
    status_id INT NOT NULL,
    creation_date DATETIME,
    last_updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

-- lookup rows: SubscriptionType's constants, feature and rate types
INSERT INTO subscription_type (subscription_type_id, name, description, status_id) VALUES
    (1, 'Trial Subscription', 'A subscription on trial', 1),
    (2, 'Content Hosting', 'Hosting of a website''s content', 1),
    (3, 'Hosted Email', 'Email accounts kept on our servers', 1),
    (4, 'Emailing Service', 'Sending of email campaigns', 1),
    (5, 'Website Tools', 'Tools for building a website', 1),
    (6, 'Small Business', 'Services for a small business', 1),
    (7, 'Data Collection', 'Forms and surveys', 1),
    (8, 'Advertising', 'Advertising placements', 1);

INSERT INTO product_feature_type (product_feature_type_id, name) VALUES
    (1, 'Service'),
    (2, 'Equipment'),
    (3, 'Support');

INSERT INTO rate_type (rate_type_id, name, format) VALUES
    (1, 'Monthly', '$#,##0.00/month'),
    (2, 'Yearly', '$#,##0.00/year'),
    (3, 'One Time', '$#,##0.00');
