CREATE TABLE history (
    sid TEXT PRIMARY KEY,
    shop_id INTEGER,
    company_name TEXT,
    company_url TEXT,
    logotype_thumbnail TEXT,
    logotype_url TEXT
);
